/*
 * Shows a form for the final width, height, style code, shape, opening choice and remarks of one
 * stage-1 record, and sends it to a server. onCreate reads that record and the spinner option
 * lists from the local SQLite database lumanisystems. When edt is "2", onCreate also preselects
 * the values already stored. send validates the form, packs the fields into the shared data
 * JSONObject and hands its text to StoreFinalSize, whose background task issues an HTTP GET. A
 * reply of exactly "1" leads to jump, which opens FinalSize and closes this screen; any other
 * reply shows a toast.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueSale extends Activity {
	/**
	 * Request body reused across send calls; each put overwrites the same keys, so a retry carries
	 * the latest form values.
	 */
	JSONObject data = new JSONObject();
	JSONObject jsonObj;
	ProgressDialog dialog;
	private static final int SUMMARY_ACTIVITY = 1;
	String oid,tp;
	String pid, stgid;
	/**
	 * edt comes from the launching intent and is compared with "2" in onCreate and with "1" in
	 * send. storesale is the URL prefix from resources to which the encoded JSON is appended.
	 */
	String edt, storesale;
	EditText spvr_edit_1, spvr_edit_2, spvr_edit_5;
	Spinner spvr_spn_3, spvr_spn_4, spn1, spn2, edit3_enq_post_sale;
	TextView txt1, txt2, txt3, txt4;
	public int year, month, day;
	static final int DATE_PICKER_ID = 1111, DATE_PICKER_ID2 = 2222;
	SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_issue_sale);
		db = openOrCreateDatabase("lumanisystems",
				MODE_PRIVATE, null);
		// Every later step depends on these extras; getString returns null for any key the
		// launching intent left out.
		Bundle bundle = getIntent().getExtras();
		pid = bundle.getString("id");
		oid = bundle.getString("oid");
		stgid = bundle.getString("stgid");
		tp = bundle.getString("tp");
		edt = bundle.getString("edt");
		setActionBar("Issue Sale Order");
		storesale = getResources().getString(R.string.storeStage2);
		edit3_enq_post_sale = (Spinner) findViewById(R.id.edit3_enq_post_sale);
		txt1 = (TextView) findViewById(R.id.spvr_tv_1);
		txt2 = (TextView) findViewById(R.id.spvr_tv_2);
		txt3 = (TextView) findViewById(R.id.spvr_tv_3);
		txt4 = (TextView) findViewById(R.id.spvr_tv_4);
		spn1 = (Spinner) findViewById(R.id.spvr_spn_3);
		spn2 = (Spinner) findViewById(R.id.spvr_spn_4);
		spvr_edit_1 = (EditText) findViewById(R.id.spvr_edit_1);
		spvr_edit_2 = (EditText) findViewById(R.id.spvr_edit_2);
		spvr_edit_5 = (EditText) findViewById(R.id.spvr_edit_5);
		ArrayAdapter<String> adpt2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);
		ArrayAdapter<String> adpt3 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);
		ArrayAdapter<String> adpt4 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1);
		adpt2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn1.setAdapter(adpt2);
		spn2.setAdapter(adpt3);
		edit3_enq_post_sale.setAdapter(adpt4);
		// Column indexes 6 to 9 of winda_stage_1 hold the previous width, height, style code and
		// shape shown in the labels. With no matching row, the labels keep their layout text.
		Cursor hd = db.rawQuery("SELECT * FROM winda_stage_1 where stage1_id=?",
				new String[] { String.valueOf(stgid) });
		if (hd.moveToFirst()) {
			txt1.setText("Final Width (Old Width: " + hd.getString(6) + ")");
			txt2.setText("Final Height(Old Height: " + hd.getString(7) + ")");
			txt3.setText("Final Style Code (Old Style Code: " + hd.getString(8)
					+ ")");
			txt4.setText("Final Shape (Old Shape: " + hd.getString(9) + ")");
		}
		hd.close();
		// Each winda_others type fills one spinner from column 1: type 3 feeds spn1 (shape), type
		// 4 feeds spn2 (style) and type 5 feeds the opening spinner. They are filled before the
		// edt branch below because getPosition only finds values already in an adapter.
		Cursor ca7 = db.rawQuery("SELECT * FROM winda_others where type=3", null);

		while (ca7.moveToNext()) {
			adpt2.add(ca7.getString(1));
		}
		ca7.close();
		Cursor ca8 = db.rawQuery("SELECT * FROM winda_others where type=4", null);

		while (ca8.moveToNext()) {
			adpt3.add(ca8.getString(1));
		}
		ca8.close();
		Cursor ca9 = db.rawQuery("SELECT * FROM winda_others where type=5", null);

		while (ca9.moveToNext()) {
			adpt4.add(ca9.getString(1));
		}
		ca9.close();
		adpt2.notifyDataSetChanged();
		adpt3.notifyDataSetChanged();
		adpt4.notifyDataSetChanged();
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// edt "2" reopens an existing entry. The join appends winda_stage_2's remarks and
		// challenge_opening after all stage-1 columns, so indexes 19 and 20 rely on winda_stage_1
		// having 19 columns. The LEFT OUTER JOIN keeps the stage-1 row even when no stage-2 row
		// exists, and those two columns then read as null.
		if (edt.equals("2")) {
			Cursor ud = db
					.rawQuery(
							"SELECT ws1.*,ws2.remarks,ws2.challenge_opening FROM winda_stage_1 ws1 LEFT OUTER JOIN winda_stage_2 ws2 ON ws1.stage1_id=ws2.stage1_id where ws1.stage1_id=?",
							new String[] { String.valueOf(stgid) });

			if (ud.moveToFirst()) {
				spvr_edit_1.setText(ud.getString(6));
				spvr_edit_2.setText(ud.getString(7));
				// getPosition returns -1 when the stored text is not among the spinner options,
				// for example a style no longer listed in winda_others.
				spn2.setSelection(adpt3.getPosition(ud.getString(8)));
				spn1.setSelection(adpt2.getPosition(ud.getString(9)));
				spvr_edit_5.setText(ud.getString(19));
				edit3_enq_post_sale.setSelection(adpt4
						.getPosition(ud.getString(20)));
			}
			ud.close();
		}

	}

	public void setActionBar(String heading) // This is for Action Bar Settings
	{

		final ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.details, menu);

		return true;
	}

	/**
	 * Only the details item is handled; it opens AllDetails with the project and order ids. Every
	 * item, handled or not, is then passed to the superclass, and its return value is used.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_details:
			Intent homeIntent2 = new Intent(this, AllDetails.class);
			homeIntent2.putExtra("id", pid);
			homeIntent2.putExtra("oid", oid);
			startActivity(homeIntent2);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the first empty field gets an error, width before height. Style, shape and opening come
	 * from the spinners' current selections, and remarks may be empty.
	 */
	public void send(View v) {
		if (spvr_edit_1.getText().toString().equals(""))

		{

			spvr_edit_1.setError("Please Enter Final Width");
		}

		else if (spvr_edit_2.getText().toString().equals(""))

		{

			spvr_edit_2.setError("Please Enter Final Height");
		}

		else {

			try {
				data.put("user_id", getDefaults("user_id", getApplicationContext()));
				data.put("user_type", getDefaults("user_type", getApplicationContext()));
				data.put("order_id", oid);
				data.put("project_number", pid);
				data.put("stage1_id", stgid);
				// getSelectedItem is null for a spinner with no items, so each option type needs
				// at least one row in winda_others.
				data.put("challenge_opening", edit3_enq_post_sale.getSelectedItem()
						.toString());
				data.put("final_width", spvr_edit_1.getText().toString());
				data.put("final_height", spvr_edit_2.getText().toString());
				data.put("final_style", spn2.getSelectedItem().toString());
				data.put("final_shape", spn1.getSelectedItem().toString());
				data.put("remarks", spvr_edit_5.getText().toString());
				// update is "1" when edt is "1" and "2" for any other value, including the
				// prefilled edt "2" case.
				if (edt.equals("1"))
					data.put("update", "1");
				else
					data.put("update", "2");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			// With no connection nothing is sent, and the form stays as filled.
			if (isInternetPresent) {
				// Every space in the serialized JSON becomes an underscore before URL encoding.
				// For example, remarks "needs trim" are sent as "needs_trim".
				StoreFinalSize(storesale, data.toString().replace(" ", "_"));

			} else

			{
				Toast.makeText(getApplicationContext(), "No Network Connection!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs the GET off the main thread. The progress dialog ignores outside touches from
	 * onPreExecute until onPostExecute dismisses it.
	 */
	private void StoreFinalSize(String url, String json) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(IssueSale.this);
				dialog.setMessage("Just a Moment...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();// Create HTTP
				// Client
				HttpGet httpGet = null;// Create Http GET request type to handle get
				// request

				try {

					// The JSON is URL-encoded as UTF-8 and appended directly to url, so url must
					// end exactly where the parameter text belongs.
					httpGet = new HttpGet(url + URLEncoder.encode(json, "UTF-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpClient.execute(httpGet);// Accept response from
					// server
					InputStream inputStream = httpResponse.getEntity().getContent();// Read
					// Server
					// Response
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);// read input stream

					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);// Read characters from stream

					StringBuilder stringBuilder = new StringBuilder();// string
					// builder
					// is
					// used
					// for
					// concatenating
					// strings

					String bufferedStrChunk = null;

					// readLine strips line breaks, so a reply of "1" followed by a newline still
					// compares equal to "1" later.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null)

					{

						stringBuilder.append(bufferedStrChunk);

					}
					bufferedReader.close();

					return stringBuilder.toString();// returning response

				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :"
							+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :"
							+ ioe);
					ioe.printStackTrace();
				}

				// Protocol and I/O failures fall through to this empty string, which onPostExecute
				// treats like any other non-"1" reply.
				return "";

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// Only an exact body of "1" counts as saved. An empty string from a failed
				// request, or any other text, shows the toast and keeps the form open.
				if (result.equals("1")) {
					jump();
				} else {
					Toast.makeText(getApplicationContext(), "Final Size Not Saved!",
							Toast.LENGTH_SHORT).show();
				}

			}

		}// end async task

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url, json);
	}

	/**
	 * Reads a string from the app's default SharedPreferences and returns null when the key was
	 * never stored; Main.setDefaults writes to the same store.
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}

	/**
	 * FinalSize receives id, oid and tp. finish removes this form, so Back does not return to it
	 * after a save.
	 */
	public void jump() {
		Intent homeIntent = new Intent(this, FinalSize.class);
		homeIntent.putExtra("id", pid);
		homeIntent.putExtra("oid", oid);
		homeIntent.putExtra("tp", tp);
		startActivity(homeIntent);
		finish();

	}
}
