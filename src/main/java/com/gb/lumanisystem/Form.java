/*
 * Shows a server-side form inside a WebView for the record named by the intent extras, and lets
 * the page drive the app through a JavaScript bridge registered as "Android". The page can show or
 * dismiss a loading dialog, leave for TentativeDispatch or PostEnquiries, or call jump(), which
 * runs GetStages. GetStages downloads JSON from the gtstage1 URL and replaces the contents of the
 * four winda_stage tables in the local lumanisystems database before opening PostEnquiries. The
 * bridge, onCreate and the download task all share the single dialog field. Links to hosts other
 * than the portal are handed to other apps.
 */
package com.gb.lumanisystem;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint about enabling JavaScript and exposing the bridge, both of which onCreate does.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class Form extends Activity{
	// pid, oid, ptype and typo come from the launching intent's extras and build the page URL;
	// gtstage1 is the string resource that jump() passes to GetStages as the download URL.
	String pid,oid,ptype,typo,gtstage1;
	private WebView wv1;
	SQLiteDatabase db;
	JSONObject jsonObj;
	// Shared by the bridge's progress() and the task's onPreExecute, each of which replaces it
	// with a new dialog, so progressdismiss and onPostExecute dismiss only the most recent one.
	ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_form);

		// getExtras returns null when the intent carries no extras, and bundle.getString then
		// throws; a missing "ptype" likewise makes ptype.equals throw below.
		Bundle bundle=getIntent().getExtras();
		pid=bundle.getString("id");
		oid=bundle.getString("oid");
		ptype=bundle.getString("ptype");
		typo=bundle.getString("typo");

		setActionBar("Add Details");
		
		gtstage1=getResources().getString(R.string.gtstage1);
		// This is the same database in which GBSplash creates the winda_stage tables, so those
		// tables exist before GetStages deletes from them.
		db=openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null); 

		wv1=(WebView)findViewById(R.id.webView1);
		wv1.setWebViewClient(new MyBrowser());
		wv1.getSettings().setLoadsImagesAutomatically(true);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// This instance gets the Activity itself as its context, so jump2 and jump3 can start
		// activities from it.
		wv1.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		
		// The form page depends on ptype: default form, dispatch details ("2") or Eform ("3")
		String ul="http://portal.example/app/appview/Cform/"+pid+ "/"+ oid+"/"+getDefaults("user_id", getApplicationContext());
		if(ptype.equals("2")){
			ul="http://portal.example/app/appview/dispatchDetails/"+pid+ "/"+ typo+ "/"+ getDefaults("user_id", getApplicationContext())+"/"+oid;
		}
		else if(ptype.equals("3")){
			ul="http://portal.example/app/appview/Eform/"+pid+ "/"+ oid+ "/"+getDefaults("user_id", getApplicationContext());
		}
			
		wv1.loadUrl(ul);
		
		// This separate instance is used only to show the loading dialog while the page loads;
		// onCreate already runs on the UI thread, so runOnUiThread runs the runnable at once, and
		// the dialog stays up until progressdismiss runs.
		JavaScriptInterface gb=new JavaScriptInterface(getApplicationContext());
		gb.progress();

	}
	// getActionBar returns null when the theme has no action bar, and the first call on it then
	// throws.
	public void setActionBar(String heading){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
	
	// Must be started on the UI thread because it builds and executes an AsyncTask; jump() posts
	// it there. The fetch runs in the background, while parsing and database writes run in
	// onPostExecute on the UI thread.
	private void GetStages(final String geturl) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(Form.this);
				dialog.setMessage("Loading...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(geturl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					// readLine strips the line breaks, which JSON parsing does not need.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out
					.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
					.println("Second exception generates caz of httpResponse :"
							+ ioe);
					ioe.printStackTrace();
				}

				// An empty string makes new JSONObject throw in onPostExecute before any DELETE
				// runs, so a network failure leaves the tables untouched and shows "Loading
				// Failed!".
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// This is whichever dialog the field holds now, which is normally the one from
				// onPreExecute.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					jsonObj=new JSONObject(result);
					// All four tables are emptied first so that they end up holding exactly what
					// the response lists. No transaction wraps the deletes and inserts, so a
					// JSONException part-way through, such as a missing key, leaves the tables
					// cleared and partly refilled, and the activity stays open with the toast.
					db.execSQL("DELETE FROM winda_stage_1"); 
					db.execSQL("DELETE FROM winda_stage_2"); 
					db.execSQL("DELETE FROM winda_stage_3"); 
					db.execSQL("DELETE FROM winda_stage_4"); 
					JSONArray Data2 = jsonObj.getJSONArray("stage1");
					int elen=Data2.length();
					for (int j = 0; j < elen; j++) {
						JSONObject jsonObject2 = Data2.getJSONObject(j);
						// Values are bound by position, so their order must match the 19 columns
						// of winda_stage_1 as GBSplash creates it. If stage1_id repeats in the
						// array, the table's ON CONFLICT REPLACE keeps the last row.
						db.execSQL("INSERT INTO winda_stage_1 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject2.getString("stage1_id"), jsonObject2.getString("project_no"), jsonObject2.getString("order_id"),
								jsonObject2.getString("cordinator_id"), jsonObject2.getString("drawing_ref"), jsonObject2.getString("quote_ref"), jsonObject2.getString("width"),
								jsonObject2.getString("height"), jsonObject2.getString("style_code"), jsonObject2.getString("shape"),
								jsonObject2.getString("no_of_units"), jsonObject2.getString("date"), jsonObject2.getString("time"), jsonObject2.getString("status"), jsonObject2.getString("profile_dispatch"),
								jsonObject2.getString("glass_dispatch"), jsonObject2.getString("profile_disp_date"), jsonObject2.getString("glass_disp_date"), jsonObject2.getString("floor") });
					}

					// The stage4 array is stored before stage2 and stage3; each array fills only
					// its own table, so the order has no effect on the result.
					JSONArray Data5 = jsonObj.getJSONArray("stage4");
					elen=Data5.length();
					for (int l = 0; l < elen; l++) {
						JSONObject jsonObject4 = Data5.getJSONObject(l);

						db.execSQL("INSERT INTO winda_stage_4 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject4.getString("stage4_id"), jsonObject4.getString("stage1_id"), jsonObject4.getString("project_no"), jsonObject4.getString("order_id"),
								jsonObject4.getString("profile_installed"), jsonObject4.getString("glass_installed"), jsonObject4.getString("glass_bead_installed"),
								jsonObject4.getString("pu_sillicon"), jsonObject4.getString("handles_locks"), jsonObject4.getString("keys_handover"), jsonObject4.getString("window_handover"), jsonObject4.getString("keys_handover_person"),
								jsonObject4.getString("windows_handover_person"), jsonObject4.getString("mesh") });
					}

					JSONArray Data3 = jsonObj.getJSONArray("stage2");
					elen=Data3.length();
					for (int k = 0; k < elen; k++) {
						JSONObject jsonObject3 = Data3.getJSONObject(k);

						db.execSQL("INSERT INTO winda_stage_2 VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject3.getString("stage2_id"), jsonObject3.getString("stage1_id"), jsonObject3.getString("project_no"), jsonObject3.getString("order_id"),
								jsonObject3.getString("target_date_get_size"), jsonObject3.getString("challenge_opening"), jsonObject3.getString("final_size_received_date"),
								jsonObject3.getString("remarks"), jsonObject3.getString("date"), jsonObject3.getString("time") });
					}

					JSONArray Data4 = jsonObj.getJSONArray("stage3");
					elen=Data4.length();
					for (int l = 0; l < elen; l++) {
						JSONObject jsonObject4 = Data4.getJSONObject(l);

						// Stage 3 reads the key "project_number", while the other stages read
						// "project_no", matching the column names in each table.
						db.execSQL("INSERT INTO winda_stage_3 VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject4.getString("stage3_id"), jsonObject4.getString("stage1_id"), jsonObject4.getString("project_number"), jsonObject4.getString("order_id"),
								jsonObject4.getString("tentative_profile_disp_date"), jsonObject4.getString("glass_processor_name"), jsonObject4.getString("tentative_glass_disp_date"),
								jsonObject4.getString("profile_disp_date"), jsonObject4.getString("glass_disp_date"), jsonObject4.getString("status"),
								jsonObject4.getString("date"), jsonObject4.getString("time") });
					}

					// Reached only after all four arrays are stored; this form is finished so that
					// back does not return to it.
					Intent chnIntent = new Intent(Form.this, PostEnquiries.class);
					startActivity(chnIntent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Loading Failed!", Toast.LENGTH_SHORT).show();
				}

			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}
	// Returns null when the key has never been stored.
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}

	// The page's script calls the annotated methods through the "Android" name.
	public class JavaScriptInterface {
		Context mContext;
		JavaScriptInterface(Context c) {
			mContext = c;
		}
		
		// The page calls the bridge on the browser's thread: the dialog and the task start on the UI thread
		@JavascriptInterface
		public void progress(){
			runOnUiThread(new Runnable() { public void run() {
			dialog = new ProgressDialog(Form.this);
			dialog.setMessage("Loading...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			}});
		}
		@JavascriptInterface
		public void progressdismiss(){
			// Unlike progress(), this runs directly on the bridge thread rather than being posted
			// to the UI thread.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		@JavascriptInterface
		public void jump(){
			// Starts the stage download, which opens PostEnquiries only if it succeeds.
			runOnUiThread(new Runnable() { public void run() { GetStages(gtstage1); }});
		}
		@JavascriptInterface
		public void jump2(){
			Intent chnIntent =new Intent(Form.this, TentativeDispatch.class);
			// Passes "tp" = "3" plus this form's id and oid, then finishes the form.
			chnIntent.putExtra("tp", "3");
			chnIntent.putExtra("id", pid);
			chnIntent.putExtra("oid", oid);
			mContext.startActivity(chnIntent);
			finish();
		}
		@JavascriptInterface
		public void jump3(){
			// Goes to PostEnquiries without downloading anything.
			Intent chnIntent =new Intent(Form.this, PostEnquiries.class);

			mContext.startActivity(chnIntent);
			finish();
		}

	}
	// For http or https URLs on the portal host, the WebView loads the link itself; any other URL
	// goes to an external app through ACTION_VIEW. Returning true in both cases stops the
	// WebView's own default load, so a link to another host never opens inside the form. If no app
	// can handle the link, the exception is caught and nothing happens.
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& "portal.example".equalsIgnoreCase(uri.getHost())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}
}
