/*
 * Shows one complaint from the local lumanisystems database and lets the user delete it on the
 * server. onCreate loads the winda_complain row for the "pid" extra and fills five text views. It
 * uses gtUser to look up the type of the user named in the complaint. deluser asks for
 * confirmation and checks connectivity, then Delete sends an HTTP GET on a background task. A
 * response of exactly "1" opens AddComplain and closes this screen, and any other result shows a
 * toast.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ViewComplain extends Activity {
	TextView cdetails_1,cdetails_2,cdetails_3,cdetails_4,cdetails_5;
	String pid,pdata,url,utype;
	SQLiteDatabase db;
	ProgressDialog dialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_view_complain);
		setActionBar("Complaint Details");
		db = this.openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		
		Bundle bundle = this.getIntent().getExtras();
		pid=bundle.getString("pid");
		url=getResources().getString(R.string.delete_complain);
		
		cdetails_1=(TextView)findViewById(R.id.cdetails_1);
		cdetails_2=(TextView)findViewById(R.id.cdetails_2);
		cdetails_3=(TextView)findViewById(R.id.cdetails_3);
		cdetails_4=(TextView)findViewById(R.id.cdetails_4);
		cdetails_5=(TextView)findViewById(R.id.cdetails_5);
		// When no row matches, nothing is filled in. Column 3 holds a username that is shown as
		// stored and is also resolved to a user type; columns 4 and 5 are a date and a time, each
		// formatted by Utils and joined with a space.
		Cursor c=db.rawQuery("SELECT * FROM winda_complain where complain_id=?", new String[]{String.valueOf(pid)});
		if(c.moveToFirst()){
			String userType=gtUser(c.getString(3));
			cdetails_1.setText(c.getString(1));
			cdetails_2.setText(c.getString(2));
			cdetails_3.setText(Utils.parseDateToddMMyyyy(c.getString(4))+" "+Utils.ConvertTime(c.getString(5)));
			cdetails_4.setText((c.getString(3)));
			// userType is "0" when the username is not found in winda_users, so Utils.utype(0)
			// supplies the text in that case.
			cdetails_5.setText(Utils.utype(Integer.parseInt(userType)));
		}
	}
	public void setActionBar(String heading){

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();

	}
	/**
	 * Connectivity is tested only after Yes is pressed; No just dismisses the dialog, and Delete
	 * never runs.
	 */
	public void deluser(View v){
		final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		new AlertDialog.Builder(this)
		.setTitle("Delete Complaint")
		.setMessage("Do you really want to Delete Complaint?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					Delete(url);
				} else {
					Toast.makeText(getApplicationContext(), "No Network Connection!",
							Toast.LENGTH_SHORT).show();
				}
			}})
			.setNegativeButton(android.R.string.no, null).show();
	}

	private void Delete(String url) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				dialog = new ProgressDialog(ViewComplain.this);
				dialog.setMessage("Deleting Complaint...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();
				// The request is built from the url and pid fields; for complaint id "9" it
				// targets the delete endpoint followed by "9".
				HttpGet httpGet = new HttpGet(url+pid);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);

					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					// Lines are joined without separators, so a one-line "1" reply compares equal
					// to "1" in onPostExecute.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				}
				// Any caught exception ends here, and the empty string is treated as a failed
				// delete.
				return "";

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// dialog was created in onPreExecute on the UI thread before this runs, so it is
				// set here.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("1")) {
					jump();
				} else {
					Toast.makeText(getApplicationContext(), "Complaint Not Deleted!", Toast.LENGTH_SHORT).show();
				}
			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url);
	}
	/**
	 * Opens AddComplain without extras and finishes this screen.
	 */
	public void jump(){
		Intent homeIntent = new Intent(this,AddComplain.class);
		startActivity(homeIntent);
		finish();

	}
	/**
	 * Looks up a user by username and returns column 5, the numeric user type, as a string, or "0"
	 * when no row matches; for example a username "u1" stored with type 2 gives "2".
	 */
	public String gtUser(String uid){
		String result = "0";
		Cursor c=db.rawQuery("SELECT * FROM winda_users where username=?", new String[]{String.valueOf(uid)});

		if(c.moveToFirst()){
		  result=c.getString(5);
		}
		return result;
	}

}
