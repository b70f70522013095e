/*
 * Uploads enquiries that were queued in the winda_temp table while the device was offline.
 * onStartCommand opens the lumanisystems database, and only when ConnectionDetector reports a
 * connection does it read every queued row and hand each one to Send. Send runs one background GET
 * per row. Its callback then deletes the row on the main thread through the shared db field, so
 * the queue shrinks only for rows the server answered. The service binds to nothing and is not
 * restarted by the system after it stops.
 */
package com.gb.lumanisystem;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// Sends the enquiries that AddEnquiry kept in winda_temp while offline.
public class Services extends Service {
	SQLiteDatabase db;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// db is a field rather than a local because each task's onPostExecute deletes through it
		// after this method has returned.
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
			// Column 0 is the site name that identifies the row and column 1 is its JSON. When
			// offline, nothing is read and the queue waits for a later start.
			Cursor c = db.rawQuery("SELECT * FROM winda_temp", null);
			while (c.moveToNext()) {
				Send(getResources().getString(R.string.store_enquiry), c.getString(0), c.getString(1));
			}
			// Closing here is possible because each Send call captured its strings already; the
			// tasks do not read the cursor.
			c.close();
		}
		return START_NOT_STICKY;
	}

	/**
	 * For a row ("Lake_View", json), the request goes to store_enquiry's URL with the URL-encoded
	 * json appended. Any reply, even an empty one, removes every winda_temp row whose sitename is
	 * Lake_View.
	 */
	private void Send(final String url, final String sitename, final String json) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// An IOException anywhere in the request or the read falls through to return
					// null, which leaves the row queued.
					HttpResponse httpResponse = httpClient.execute(new HttpGet(url + URLEncoder.encode(json, "UTF-8")));
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					return stringBuilder.toString();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Kept for the next try when the server did not answer.
				if (result != null) {
					db.execSQL("DELETE FROM winda_temp WHERE sitename=?", new Object[]{sitename});
				}
			}
		}
		new HttpGetAsyncTask().execute();
	}
}
