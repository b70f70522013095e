/*
 * Loads one user from the local winda_users table into an edit form and sends the edited user to a
 * server in two chained HTTP GET requests. The "pid" extra names the user, the form is filled from
 * that user's row, and send validates the fields before starting a check request that carries only
 * the email. When the check task finishes it adds the other fields to the same shared JSON object
 * and starts the update request. A reply of exactly "1" to the update opens AddUsers and closes
 * this screen. The two tasks also share one progress dialog field.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUser extends Activity{
	
	EditText  username, pwd, email, mobile;
	Spinner utype;
	SQLiteDatabase db;
	String pid, pdata, update_user,checkurl, geturl,utyp, id, oldEmail;
	ProgressDialog dialog;
	JSONObject data = new JSONObject();
	JSONObject jsonObj;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_edit_user);
		
		// The extra is read as "<id>_<type>", split on underscores: "17_3" gives pid "17" and utyp
		// "3". Parts after the second are ignored, and an extra with no underscore makes udata[1]
		// throw.
		pdata = getIntent().getExtras().getString("pid");
	String[] udata = pdata.split("[_]");
	pid = udata[0];
	utyp = udata[1];
		
		// This is the same database name EnquiryDetails opens; this handle is closed in onDestroy.
		db = openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);
		setActionBar("Users");
		
		username =(EditText) findViewById(R.id.edit1_edit);
		pwd = (EditText) findViewById(R.id.edit2_edit);
		email =(EditText) findViewById(R.id.edit4_edit);
		mobile = (EditText) findViewById(R.id.edit5_edit);
		utype = (Spinner) findViewById(R.id.edit6_edit);
		
		// Each request URL is one of these resource strings followed directly by the URL-encoded
		// JSON text.
		update_user =getResources().getString(R.string.update_user);
		checkurl =getResources().getString(R.string.check_user);
		geturl =getResources().getString(R.string.get_users);

		// These labels set the spinner positions. The selection below is found by label text
		// through getPosition, so a label from Utils.utype matches only if it equals one of these
		// strings exactly.
		String[] usrs ={"Adminstrator","Cordinator","Site_Engineer","Estimator","Senior_Cordinator","Production_Manager","Installation_Manager","MD.","Sales_Head","ASM","Sales_Manager","STE","Dealer","Sales_Person"};
		ArrayAdapter<String> utp =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		utp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		utype.setAdapter(utp);
		for(int i=0; i<usrs.length; i++)
		{
			utp.add(usrs[i]);
		}
		utp.notifyDataSetChanged();
		
		// Columns are read by position: 1 name, 2 password, 3 email, 4 mobile, 5 a numeric type
		// code. If no row matches, the fields stay empty and oldEmail stays null.
		Cursor c = db.rawQuery("SELECT * FROM winda_users where user_id=?", new String[]{pid});
		if(c.moveToFirst())
		{
			username.setText(c.getString(1));
			pwd.setText(c.getString(2));
			email.setText(c.getString(3));
			oldEmail = c.getString(3);
			mobile.setText(c.getString(4));
			utype.setSelection(utp.getPosition(Utils.utype(Integer.parseInt(c.getString(5)))));
			
		}
		c.close();
		
	}
	
/**
 * Takes a View so it can serve as a click handler. The current email is put into data before
 * validation, so the check request carries it. Fields are checked in order, and only the first
 * empty or invalid one gets an error, which stops the request.
 */
public void send(View v)
{
	ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	Boolean isInternetPresent = cd.isConnectingToInternet();
	if(isInternetPresent)
	{
		try {
			data.put("email", email.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	if(username.getText().toString().equals("")){username.setError("Oops! Missing First Name");}
	else if(pwd.getText().toString().equals("")){pwd.setError("Oops! Missing Password");}
	else if(email.getText().toString().equals("")){email.setError("Oops! Missing Email ID");}
	else if(!isValidEmail(email.getText().toString())){email.setError("Please Enter Valid Email");}
	
	else if(mobile.getText().toString().equals("")){mobile.setError("Oops! Missing Mobile Number");}
	else {CheckUser(checkurl , data.toString()); }	
	}
	else
	{
		Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
	}

	
}

/**
 * Null or empty input returns false before matching; otherwise the whole text must match the
 * platform's EMAIL_ADDRESS pattern.
 */
public final static boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
        return false;
    } else {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
	
	public void setActionBar(String heading)
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	/**
	 * Runs the check request off the UI thread; onPostExecute runs on the UI thread, so it can
	 * touch the views and start StoreUser.
	 */
	private void CheckUser(String url,String json)
	{
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(EditUser.this);
				dialog.setMessage("Checking...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = null;
				try {
					// If encoding fails, httpGet stays null when it reaches execute.
					httpGet = new HttpGet(params[0]+URLEncoder.encode(params[1], "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = "";
					// readLine drops line breaks, so a reply of "1\n" becomes "1". The exact
					// equals tests on the result rely on this.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out
							.println("Exception generates caz of httpResponse :"+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second exception generates caz of httpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}
				// Protocol and IO failures fall through to an empty string, which onPostExecute
				// treats as failure.
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("")) {
					Toast.makeText(getApplicationContext(), "User Not Updated!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
				// "2": the email is registered; the user's own stored email may stay
				if(result.equals("2") && !email.getText().toString().equals(oldEmail))
				{
					
					email.setError("Oops! This Email Already Registered");
					return;
			    }
				else
				{
					data.put("email", email.getText().toString());
				}
					data.put("user_id", pid);
					// Spaces in the name become underscores, so "A B" is sent as "A_B".
					data.put("fname", username.getText().toString().replace(" ", "_"));
					data.put("pwd", pwd.getText().toString());
					data.put("mobile", mobile.getText().toString());
					// The type is sent as the spinner label text, not the numeric code read from
					// the database.
					data.put("utype", utype.getSelectedItem().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any non-empty reply except "2" with a changed email. It is also
				// reached after a JSONException, with whatever data already holds.
				StoreUser(update_user , data.toString());

			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url ,json);}

	/**
	 * Sends the full JSON with the same GET-and-read pattern as CheckUser. Only a reply of exactly
	 * "1" counts as success.
	 */
	private void StoreUser(String url,String json)
	{
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(EditUser.this);
				dialog.setMessage("Updating Info...");
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = null;
				try {
					httpGet = new HttpGet(params[0]+URLEncoder.encode(params[1], "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = "";
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out
							.println("Exception generates caz of httpResponse :"+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second exception generates caz of httpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("1")) {
					jump();
				} else {
					Toast.makeText(getApplicationContext(), "User Not Updated!", Toast.LENGTH_SHORT).show();
				}

			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url , json);}
	
	
	
	
	@Override
	protected void onDestroy() {
		// Closes the handle opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}

	/**
	 * Opens AddUsers with "tab" set to "0" and finishes, so Back does not return to this form.
	 */
	public void jump()
	{
		Intent homeIntent = new Intent(this,AddUsers.class);
		homeIntent.putExtra("tab", "0");
		startActivity(homeIntent);
		finish();
	}

}
