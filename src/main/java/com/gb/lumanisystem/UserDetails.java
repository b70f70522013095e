/*
 * Shows one user's stored details from the local lumanisystems database and offers delete,
 * view-enquiries and edit actions. onCreate splits the incoming "pid" extra into an id and a type
 * and fills five text views from the matching winda_users row. It keeps the raw extra in pdata for
 * the other screens and for the delete request. deluser asks for confirmation and checks
 * connectivity before Delete sends an HTTP GET on a background task. A response of exactly "1"
 * leads to AddUsers, and any other response shows a toast.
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

public class UserDetails extends Activity {
	TextView udetails_1,udetails_2,udetails_3,udetails_4,udetails_5;
	/**
	 * pdata is the raw "id_type" extra, pid and utype are its two halves, and url is the delete
	 * endpoint read from string resources.
	 */
	String pid,pdata,url,utype;
	SQLiteDatabase db;
	ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_user_details);
		setActionBar("User Details");
		db = this.openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		
		Bundle bundle = this.getIntent().getExtras();
		pdata=bundle.getString("pid");
		// The extra must contain an underscore: "42_3" gives pid "42" and utype "3", while a value
		// without one leaves udata with a single element, and reading udata[1] then throws.
		String[] udata= pdata.split("[_]");
		pid=udata[0];
		utype=udata[1];
		url=getResources().getString(R.string.delete_user);
		
		udetails_1=(TextView)findViewById(R.id.udetails_1);
		udetails_2=(TextView)findViewById(R.id.udetails_2);
		udetails_3=(TextView)findViewById(R.id.udetails_3);
		udetails_4=(TextView)findViewById(R.id.udetails_4);
		udetails_5=(TextView)findViewById(R.id.udetails_5);
		Cursor c=db.rawQuery("SELECT * FROM winda_users where user_id=?", new String[]{pid});
		// When no row matches, nothing is set and the views keep their layout text. Columns 1 to 4
		// are shown as stored, and column 5 holds a numeric user type that Utils.utype turns into
		// display text.
		if(c.moveToFirst()){
			udetails_1.setText(c.getString(1));
			udetails_2.setText(c.getString(2));
			udetails_3.setText(c.getString(3));
			udetails_4.setText(c.getString(4));
			udetails_5.setText(Utils.utype((Integer.parseInt(c.getString(5)))));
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
	 * Called from the layout with the tapped view. Connectivity is checked when Yes is pressed,
	 * not when the dialog opens, and No only closes the dialog.
	 */
	public void deluser(View v){
		final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		new AlertDialog.Builder(this)
		.setTitle("Delete User")
		.setMessage("Do you really want to Delete User?")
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
	/**
	 * This handler and edituser both pass the whole "id_type" string, not just the id, and both
	 * finish this screen.
	 */
	public void vuenq(View v){
		Intent homeIntent = new Intent(this,UserEnquies.class);
		homeIntent.putExtra("pid", pdata);
		startActivity(homeIntent);
		finish();
	}
	public void edituser(View v){
		Intent homeIntent = new Intent(this,EditUser.class);
		homeIntent.putExtra("pid", pdata);
		startActivity(homeIntent);
		finish();
	}

	/**
	 * doInBackground builds the request from the url and pdata fields rather than from its params,
	 * so deleting "42_3" requests the delete endpoint followed by "42_3".
	 */
	private void Delete(String url) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				dialog = new ProgressDialog(UserDetails.this);
				dialog.setMessage("Deleting User...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url+pdata);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);

					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					// readLine drops line breaks, so a body of "1" followed by a newline becomes
					// "1" and passes the success check in onPostExecute.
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
				// Reached only after a caught protocol or I/O error; the empty string fails the
				// "1" test, so the failure toast is shown.
				return "";

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// dialog is the field set in onPreExecute, which runs on the UI thread before
				// doInBackground, so it is non-null here.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("1")) {
					jump();
				} else {
					Toast.makeText(getApplicationContext(), "User Not Deleted!", Toast.LENGTH_SHORT).show();
				}
			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url);
	}
	/**
	 * Goes to AddUsers with tab "0" and finishes this screen, so pressing back does not reopen the
	 * deleted user.
	 */
	public void jump(){
		Intent homeIntent = new Intent(UserDetails.this,AddUsers.class);
		homeIntent.putExtra("tab", "0");
		startActivity(homeIntent);
		finish();
	}

}
