/*
 * Home screen shown after login. It titles the action bar with the stored username, starts the
 * Services background service when a connection is present, and hides menu panels according to the
 * stored user_type. Each go* handler opens one feature screen, some with a "tab" extra. Logout
 * from the options menu calls the server's logout URL. Whatever the reply, it then stops the
 * service, empties the local tables, blanks the stored user preferences and returns to WindaLogin.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Main extends Activity {

	String ttl, get_penquiries;
	SQLiteDatabase db;
	JSONObject jsonObj;
	JSONObject data = new JSONObject();
	ProgressDialog dialog;
	public static final int SUMMARY_ACTIVITY = 1;
	String tp = "";
    /**
     * Menu panels whose visibility onCreate sets from user_type; reportsLayout and searchLayout
     * are not changed by this class.
     */
    RelativeLayout adminTopLayout, staffLayout, adminBottomLayout, salesLayout, reportsLayout, searchLayout, staffOnlyLayout, postsLayout;
	List<HashMap<String, String>> users2 = new ArrayList<HashMap<String, String>>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_main);
		
		
		ttl = getDefaults("username", getApplicationContext());
		db = openOrCreateDatabase("lumanisystems",
				MODE_PRIVATE, null);
		adminTopLayout = (RelativeLayout) findViewById(R.id.rl1_btn);
		staffLayout = (RelativeLayout) findViewById(R.id.rl2_btn);
		adminBottomLayout = (RelativeLayout) findViewById(R.id.rl3_btn);
		salesLayout = (RelativeLayout) findViewById(R.id.rl4_btn);
		reportsLayout = (RelativeLayout) findViewById(R.id.rl5_btn);
		searchLayout = (RelativeLayout) findViewById(R.id.rl8_lay);
		staffOnlyLayout = (RelativeLayout) findViewById(R.id.rl9_btn);
		postsLayout = (RelativeLayout) findViewById(R.id.rl7_btn);
		get_penquiries = getResources().getString(R.string.gtpostpnq);
		setActionBar(ttl);
		
		// Services is started only when connected. Without a connection the screen still loads,
		// and only a toast is shown.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			startService(new Intent(this, Services.class));
			
		} else {
			Toast.makeText(getApplicationContext(), "No Network Connection!",
					Toast.LENGTH_SHORT).show();
		}

		// Two independent checks run in turn. Any user_type other than "1" hides both admin
		// panels, and types "2" to "7" also hide the staff, sales and posts panels and show the
		// staff-only panel. For example, type "3" ends with only staff-only shown among the
		// toggled panels, type "1" changes nothing, and type "9" loses only the admin panels.
		if(!getDefaults("user_type", getApplicationContext()).equals("1")) {
			adminTopLayout.setVisibility(View.GONE);
			adminBottomLayout.setVisibility(View.GONE);


		}

		String[] users = {"2", "3", "4", "5", "6", "7"};
		List<String> usersList = Arrays.asList(users);
		if (usersList.contains(getDefaults("user_type", getApplicationContext()))) {
			adminTopLayout.setVisibility(View.GONE);
			staffLayout.setVisibility(View.GONE);
			adminBottomLayout.setVisibility(View.GONE);
			salesLayout.setVisibility(View.GONE);
			postsLayout.setVisibility(View.GONE);
			staffOnlyLayout.setVisibility(View.VISIBLE);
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

	/**
	 * goviewenquiry and goaddenquiry open the same AddEnquiry screen and differ only in the tab
	 * extra, "1" versus "0". The View parameter matches the signature Android needs for layout
	 * onClick handlers.
	 */
	public void goviewenquiry(View v) {

		Intent lIntent = new Intent(Main.this, AddEnquiry.class);
		lIntent.putExtra("tab", "1");
		startActivity(lIntent);

	}

	public void goaddothers(View v) {

		Intent lIntent = new Intent(Main.this, AddOthers.class);
		lIntent.putExtra("tab", "0");
		startActivity(lIntent);

	}

	public void goaddenquiry(View v) {

		Intent lIntent = new Intent(Main.this, AddEnquiry.class);
		lIntent.putExtra("tab", "0");
		startActivity(lIntent);

	}

	public void goviewposts(View v) {

		Intent lIntent = new Intent(Main.this, PostEnquiries.class);

		startActivity(lIntent);

	}

	/**
	 * Same pattern for AddUsers: tab "1" here and "0" in goaddusers.
	 */
	public void goviewusers(View v) {

		Intent lIntent = new Intent(Main.this, AddUsers.class);
		lIntent.putExtra("tab", "1");
		startActivity(lIntent);

	}

	public void goaddusers(View v) {

		Intent lIntent = new Intent(Main.this, AddUsers.class);
		lIntent.putExtra("tab", "0");
		startActivity(lIntent);
	}

	/**
	 * Search and AddComplain are opened without extras.
	 */
	public void gosearch(View v) {

		Intent lIntent = new Intent(Main.this, Search.class);
		startActivity(lIntent);

	}

	public void goviewcomplains(View v) {

		Intent lIntent = new Intent(Main.this, AddComplain.class);
		startActivity(lIntent);

	}

	/**
	 * Returns null for a key never stored. After logout, setDefaults has stored "" for the three
	 * user keys, so later reads return an empty string instead.
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Only the change-password and logout items are handled. Each item is still passed to the
	 * superclass, whose result is returned.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_pwd:
			Intent homeIntent2 = new Intent(this, ChangePwd.class);
			startActivity(homeIntent2);
			break;
		case R.id.action_logout:
			ConnectionDetector cd = new ConnectionDetector(
					getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// The logout URL ends with the stored user_id appended as the last path segment.
				Logout("http://backend.example/app/appsystem/user_logout/"
						+ getDefaults("user_id", getApplicationContext()));
			} else {
				Toast.makeText(getApplicationContext(),
						"No Network Connection!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * geturl is captured by the inner task, so execute is called without parameters.
	 */
	private void Logout(String geturl) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(Main.this);
				dialog.setMessage("Loading Enquiries...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();// Create HTTP
																// Client

				HttpGet httpGet = new HttpGet(geturl);

				HttpResponse httpResponse = null;
				try {
					httpResponse = httpClient.execute(httpGet);// Accept
																// response
																// from
																// server
					InputStream inputStream = httpResponse.getEntity()
							.getContent();// Read
											// Server
											// Response
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);// read
											// input
											// stream

					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);// Read
												// characters
												// from
												// stream

					StringBuilder stringBuilder = new StringBuilder();// string
																		// builder
																		// is
																		// used
																		// for
																		// concatenating
																		// strings

					String bufferedStrChunk = null;

					while ((bufferedStrChunk = bufferedReader.readLine()) != null)

					{

						stringBuilder.append(bufferedStrChunk);

					}

					return stringBuilder.toString();// returning response

				} catch (ClientProtocolException cpe) {
					System.out
							.println("Exception generates caz of httpResponse :"
									+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second exception generates caz of httpResponse :"
									+ ioe);
					ioe.printStackTrace();
				}

				// On failure an empty string is returned. onPostExecute ignores the result anyway,
				// so the local sign-out happens even if the server was never reached.
				return "";

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Local sign-out runs on the main thread after the request finishes. The service
				// is stopped, the cached tables are emptied and the three user keys are set to
				// empty strings.
				stopService(new Intent(Main.this, Services.class));
				db.execSQL("DELETE FROM winda_login");
				db.execSQL("DELETE FROM winda_users");
				db.execSQL("DELETE FROM winda_enquiry");
				db.execSQL("DELETE FROM winda_post_enquiries");
				db.execSQL("DELETE FROM winda_post_running");
				db.execSQL("DELETE FROM winda_users");
				db.execSQL("DELETE FROM winda_others");
				setDefaults("user_id", "", getApplicationContext());
				setDefaults("username", "", getApplicationContext());
				setDefaults("user_type", "", getApplicationContext());
				// finish removes Main, so Back from the login screen does not return to the
				// signed-in menu.
				Intent homeIntent = new Intent(Main.this, WindaLogin.class);
				startActivity(homeIntent);
				finish();

			}

		}// end async task

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}

	/**
	 * commit writes synchronously and its boolean result is ignored; IssueSale.getDefaults reads
	 * from the same default preferences.
	 */
	public static void setDefaults(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
