/*
 * Signs a user in against a remote server and, on success, stores the returned account and enquiry
 * data in a local SQLite database before opening the main screen. onCreate opens the database and
 * reads the login URL. send builds a JSON payload from the typed credentials and a locally kept
 * failed-attempt count, then passes it to Get, whose background task sends an HTTP GET and handles
 * the reply on the UI thread. A reply of "1" raises the local counter, "2" reports an existing
 * session, and any other reply is parsed as JSON, stored, and followed by jump.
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
import android.view.View;
import android.widget.EditText;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindaLogin extends Activity {
	EditText uname,pwd;
	String url;
	/**
	 * Reused on every send; each call puts the same three keys again, overwriting the previous
	 * values, so the payload never collects stale keys.
	 */
	JSONObject data=new JSONObject( );
	JSONObject jsonObj;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the background task, so it only
	 * refers to the dialog of the latest request.
	 */
	ProgressDialog dialog;
	SQLiteDatabase db;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_winda_login);
		// Opened once here and used later by send and by the task's result handling, so those
		// paths depend on onCreate having run first.
		db=openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE,null);
    	uname=(EditText)findViewById(R.id.etUserName);
		pwd=(EditText)findViewById(R.id.etPass);
		// The encoded JSON is appended directly to this string, so the resource must already end
		// with whatever prefix the server expects before the payload.
		url=getResources().getString(R.string.login_url);
		setActionBar("Login");
	}
	public void setActionBar(String heading)
	{
		ActionBar actionBar = getActionBar();
        // Enables the up affordance in the bar; this method does not handle the resulting click.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
        actionBar.setTitle(heading);
        actionBar.show();
	}
	public void send(View v)
	{
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	    Boolean isInternetPresent = cd.isConnectingToInternet();
	    // With no connection only a toast is shown, and nothing is queried or sent.
	    if (!isInternetPresent)  
        {  
            // Internet Connection is not present  
            Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
        }
	    else
	    {
	    try {
	    	data.put("uname", uname.getText().toString());
	    	data.put("pwd", pwd.getText().toString());
	    	// Looks up the local attempt counter for the typed name so the server receives it
	    	// together with the credentials.
	    	Cursor ck=db.rawQuery("SELECT * FROM winda_block where email=?", new String[]{uname.getText().toString()});
	    	if(ck.moveToFirst())
	    	{
	    		// Column index 1 is the second column, which the insert in onPostExecute seeds
	    		// with '0' and the update increments; its current value is sent as "block".
	    		data.put("block", ck.getString(1));
	    	}
	    	else
	    	{
	    		// A name that has never failed locally is reported with a count of "0".
	    		data.put("block", "0");
	    	}
	    	ck.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs asynchronously, so send returns before any reply arrives.
		Get(url, data.toString());
	    }
	}
	private void Get(String url,String json)
    {
        // Declared inside Get, so it captures Get's url parameter; it reads the payload from
        // params[1], and params[0] is not read.
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

    	    @Override
    	    protected void onPreExecute() {
    	      super.onPreExecute(); 
    		  dialog = new ProgressDialog(WindaLogin.this);
    		  dialog.setMessage("Checking User...");
    		  dialog.setCanceledOnTouchOutside(false);
    		  dialog.show();
    	    }

    	    @Override
    	    protected String doInBackground(String... params) {
    	      HttpClient httpClient = new DefaultHttpClient();
    	      HttpGet httpGet = null;
			try {
				// The JSON is URL-encoded so that its braces, quotes and colons survive as part of
				// the query string.
				httpGet = new HttpGet(url+URLEncoder.encode(params[1], "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
    	      String text = "";
    	      try {
    	        HttpResponse httpResponse = httpClient.execute(httpGet);
    	        InputStream inputStream = httpResponse.getEntity().getContent();
    	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    	        StringBuilder stringBuilder = new StringBuilder();
    	        String bufferedStrChunk = null;
    	        // readLine drops line breaks, so a multi-line body is joined into one string.
    	        while((bufferedStrChunk = bufferedReader.readLine()) != null){
    	            stringBuilder.append(bufferedStrChunk);
    	            }
    	        if(stringBuilder.toString()!=null)
    	            {
    	              text=stringBuilder.toString();
    	            }
    	        } 
    	      catch (ClientProtocolException cpe) 
    	         {
    	           System.out.println("Exception generates caz of httpResponse :" + cpe);
    	           cpe.printStackTrace();
    	         }
    	      catch (IOException ioe)
    	         {
    	           System.out.println("Second exception generates caz of httpResponse :" + ioe);
    	           ioe.printStackTrace();
    	         }
    	      // Either exception leaves text as "", which matches neither "1" nor "2" and fails to
    	      // parse as JSON, so the user only sees the dialog close.
    	      return text;
    	    }
    	    @Override
    	    protected void onPostExecute(String result) 
    	    {
    	      super.onPostExecute(result);
    	      if (dialog.isShowing())
    	      {
    	    	  dialog.dismiss();
    	      }
    	      if(result.equals("1"))
    	      {
    	    	  // one counter row per account, keyed by the name it was tried with
    	    	  db.execSQL("INSERT OR IGNORE INTO winda_block VALUES(?,'0',?)", new Object[]{uname.getText().toString(), uname.getText().toString()});
    	    	  db.execSQL("UPDATE winda_block SET count=count+1,email=? WHERE block_id=?", new Object[]{uname.getText().toString(), uname.getText().toString()});
    	    	  Cursor ck=db.rawQuery("SELECT * FROM winda_block where email=?", new String[]{uname.getText().toString()});
    	    	  if(ck.moveToFirst())
    	    	  {
    	    		  // The threshold is checked after the increment, so the fifth consecutive
    	    		  // failure already shows the blocked message.
    	    		  if(Integer.parseInt(ck.getString(1))>=5)
        	    	  {
        	    		  pwd.setError("This Account is Blocked!");
        	    	  }
        	    	  else
        	    	  {
        	    		  pwd.setError("Email or Password Incorrect!");
        	    	  }
    	    	  }
    	    	  ck.close();
    	      }
    	      else if(result.equals("2"))
    	      {	pwd.setError("This Account is already logined!");      }
    	      else
    	      {
    	    	  try {
    					// getJSONArray throws when a key is absent, so all five arrays must be
    					// present or nothing below runs and jump is skipped.
    					jsonObj=new JSONObject(result);
    					JSONArray Data = jsonObj.getJSONArray("user");
    					JSONArray Data2 = jsonObj.getJSONArray("users");
    					JSONArray Data3 = jsonObj.getJSONArray("others");
    					JSONArray Data4 = jsonObj.getJSONArray("postenq");
    					JSONArray Data5 = jsonObj.getJSONArray("enquiries");
    					// only the first entry describes the logged-in user
    					JSONObject userObject = Data.getJSONObject(0);
    					// These values are written to the default shared preferences, where other
    					// screens can read them after jump.
    					setDefaults("user_id", userObject.getString("user_id"), getApplicationContext());
    					setDefaults("username", userObject.getString("username"), getApplicationContext());
    					setDefaults("user_type", userObject.getString("user_type"), getApplicationContext());
    					setDefaults("password", userObject.getString("password"), getApplicationContext());
    					
    					// Plain INSERT with positional values, so the order must match the column
    					// order of winda_login.
    					db.execSQL("INSERT INTO winda_login VALUES(?,?,?)", new Object[]{userObject.getString("user_id"), userObject.getString("user_type"), userObject.getString("password")});
    					for(int i=0;i<Data2.length();i++)
						{	JSONObject jsonObject = Data2.getJSONObject(i);
    						db.execSQL("INSERT INTO winda_users VALUES(?,?,?,?,?,?,?,?)", new Object[]{jsonObject.getString("user_id"), jsonObject.getString("username"), jsonObject.getString("password"), jsonObject.getString("email"), jsonObject.getString("mobile"), jsonObject.getString("user_type"), jsonObject.getString("full_name"), jsonObject.getString("block")});
						}
    					for(int i=0;i<Data3.length();i++)
    					{	JSONObject jsonObject = Data3.getJSONObject(i);
    						db.execSQL("INSERT INTO winda_others VALUES(?,?,?)", new Object[]{jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("type")});
    					}
    					for (int j = 0, z = Data4.length(); j < z; j++) {
    						JSONObject jsonObject = Data4.getJSONObject(j);
    						// No column list is given, so the 33 values must follow the table's
    						// column order exactly; an exception partway through leaves the rows
    						// already inserted in place.
    						db.execSQL("INSERT INTO winda_post_enquiries VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonObject.getString("order_id"), jsonObject.getString("project_number"), jsonObject.getString("user_id"), jsonObject.getString("profile_color"), jsonObject.getString("hardware_color"), jsonObject.getString("profile_value"), jsonObject.getString("glass_value"), jsonObject.getString("installation_value"), jsonObject.getString("mesh_value"), jsonObject.getString("other_access"), jsonObject.getString("vat"), jsonObject.getString("freight"), jsonObject.getString("windows_count"), jsonObject.getString("advance"), jsonObject.getString("cheque"), jsonObject.getString("bank_name"), jsonObject.getString("status"), jsonObject.getString("date"), jsonObject.getString("time"), jsonObject.getString("site_name"), jsonObject.getString("stage"), jsonObject.getString("cordinator"), jsonObject.getString("site_supervisor"), jsonObject.getString("estimator"), jsonObject.getString("sr_cordinator"), jsonObject.getString("production_manager"), jsonObject.getString("installation_manager"), jsonObject.getString("site_supervisor2"), jsonObject.getString("payment"), jsonObject.getString("approx_date_of_ready"), jsonObject.getString("bathroom_glass"), jsonObject.getString("dressing_glass"), jsonObject.getString("quote_no")});
    					}
    					for(int i=0;i<Data5.length();i++)
    					{	JSONObject jsonObject = Data5.getJSONObject(i);
    							// This insert names its 39 columns, so the value order only has to
    							// match this list and not the table layout.
    							db.execSQL("INSERT INTO winda_enquiry (project_number,site_name,site_address,site_city,site_state,client_name,client_mobile,client_email,client_present_address,city,state,architect_name,architect_email,architect_mobile,site_engineer_name,site_engineer_mobile,site_engineer_email,client_site_engineer,client_site_engineer_mobile,md,sales_head,asm,sales_manager,ste,dealer,ref_by_name,ref_by_mobile,ref_by_email,windows,color_of_profile,color_of_hardware,target_date_order_closed,drawing_recipt,approx_value_of_profile,user_id,date,time,type,remarks)" +
									"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonObject.getString("project_number"), jsonObject.getString("site_name"), jsonObject.getString("site_address"), jsonObject.getString("site_city"), jsonObject.getString("site_state"), jsonObject.getString("client_name"), jsonObject.getString("client_mobile"), jsonObject.getString("client_email"), jsonObject.getString("client_present_address"), jsonObject.getString("city"), jsonObject.getString("state"), jsonObject.getString("architect_name"), jsonObject.getString("architect_email"), jsonObject.getString("architect_mobile"), jsonObject.getString("site_engineer_name"), jsonObject.getString("site_engineer_mobile"), jsonObject.getString("site_engineer_email"), jsonObject.getString("client_site_engineer"), jsonObject.getString("client_site_engineer_mobile"), jsonObject.getString("md"), jsonObject.getString("sales_head"), jsonObject.getString("asm"), jsonObject.getString("sales_manager"), jsonObject.getString("ste"), jsonObject.getString("dealer"), jsonObject.getString("ref_by_name"), jsonObject.getString("ref_by_mobile"), jsonObject.getString("ref_by_email"), jsonObject.getString("windows"), jsonObject.getString("color_of_profile"), jsonObject.getString("color_of_hardware"), jsonObject.getString("target_date_order_closed"), jsonObject.getString("drawing_recipt"), jsonObject.getString("approx_value_of_profile"), jsonObject.getString("user_id"), jsonObject.getString("date"), jsonObject.getString("time"), jsonObject.getString("type"), jsonObject.getString("remarks")});
    					}
    					// Reached only after every array has been stored without an exception.
    					jump();
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    	      }
          }
        }
      HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
      httpGetAsyncTask.execute(url,json);
    }
	public static void setDefaults(String key, String value, Context context) {
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(key, value);
	    // commit writes synchronously, so each value is saved before the next key is written.
	    editor.commit();
	}
	public void jump()
	{
		Intent lIntent = new Intent(this, Main.class);
		// CLEAR_TOP reuses an existing Main instance, and finish removes this screen so that back
		// does not return to the login form.
		lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(lIntent);
		finish();
	}
}
