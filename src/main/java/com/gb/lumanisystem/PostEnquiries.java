/*
 * Shows the logged-in user's enquiries from a local SQLite cache, refreshes that cache from a
 * server when a connection is present, and routes each tapped row by that user's running status
 * for the project. onCreate sends users with no stored user_id to login. Online, GetEnquries
 * downloads JSON, empties and refills four tables, then calls getPostEnquiries; offline,
 * getPostEnquiries reads the last cached rows. The row click handler looks up winda_post_running
 * and opens a dialog or another activity. Appoint and AppointSE finish and relaunch this screen on
 * a "1" reply; each dialog method sets txt, which their failure toast reads.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEnquiries extends Activity {

	/**
	 * Private "lumanisystems" database opened in onCreate; every query and insert below uses it,
	 * so nothing may run before onCreate sets it.
	 */
	SQLiteDatabase db;
	/**
	 * Server URL prefixes read from string resources; the request methods append ids, types or
	 * encoded JSON to them.
	 */
	String get_penquiries, allowDispatch, apointinst, appointSiteEng, updateDates;
	/**
	 * One progress dialog shared by all three async tasks: each onPreExecute replaces it and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	ProgressDialog dialog;
	JSONObject jsonObj;
	String stage;
	/**
	 * Label of the action last offered; dialogs set it before showing, and Appoint and AppointSE
	 * put it in front of " Failed!" in their error toast.
	 */
	String txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_post_enquiries);
		
		setActionBar("Post Enquiries");
		

		// The database is opened before the login check, so db is set even when jump() runs.
		db = openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);

		get_penquiries = getResources().getString(R.string.gtpostpnq);
		allowDispatch = getResources().getString(R.string.allowDispatch);
		apointinst = getResources().getString(R.string.apointinst);
		appointSiteEng = getResources().getString(R.string.appointSiteEng);
		updateDates = getResources().getString(R.string.updateDates);
		
		// A missing or empty user_id counts as logged out; the return stops onCreate before any
		// fetch or list building.
		if (getDefaults("user_id", getApplicationContext()) == null || getDefaults("user_id", getApplicationContext()).equals("")){
			jump();
			return;
		}

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			
			// URL is prefix + user_id + "/" + user_type, so user_id "12" with user_type "3" gives
			// prefix followed by "12/3".
			GetEnquries(get_penquiries + getDefaults("user_id", getApplicationContext()) + "/" + getDefaults("user_type", getApplicationContext()));
			
		} else {

			// Offline path lists rows cached by the last successful fetch; the list stays empty if
			// the table holds none.
			getPostEnquiries();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();

		}
	}

	
	/**
	 * Turns on the up and home affordances, sets the bar colour from the titlebackgroundcolor
	 * resource, and shows the given heading.
	 */
	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();

	}
	
	/**
	 * JSON body for a site-engineer appointment; the pick handler in initiateSupervisor writes
	 * project_number and sid into it before each send, replacing the previous values.
	 */
	JSONObject data = new JSONObject();
	/**
	 * Offers users of user_type 3 by username; a pick is turned back into that user's id and sent
	 * with the project number to AppointSE.
	 */
	private void initiateSupervisor(final String pid) {
		
		txt = "Appoint Site Engineer";

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(PostEnquiries.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select User:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PostEnquiries.this, android.R.layout.select_dialog_singlechoice);

		// Column 1 is username, following the insert order of winda_users in GetEnquries.
		Cursor c3 = db.rawQuery("SELECT * FROM winda_users where user_type=3", null);
		while (c3.moveToNext()) {

			arrayAdapter.add(c3.getString(1));

		}
		c3.close();

		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

										
						try {
							data.put("project_number", pid);
							// gtIdName returns "" when no username matches, so sid is then an
							// empty string.
							data.put("sid", gtIdName(strName));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
				
						
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							

							// Spaces in the JSON text become underscores before AppointSE
							// URL-encodes it, so a project number "P 1" is sent as "P_1".
							AppointSE(appointSiteEng, data.toString().replace(" ", "_"));
							
							
						} else {
							Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();

						}
						

						

						

			}
		});
		builderSingle.show();

	}

	/**
	 * Offers Submit or View Details for a project; type picks the dialog title and also becomes
	 * part of the submit URL.
	 */
	private void PopSubmit(final String pid, final String type) {

		txt = "";

		// Integer.parseInt throws NumberFormatException for non-numeric text; values other than 1,
		// 2 and 3 leave the title and txt empty. The click handler passes only "1" or "2".
		switch (Integer.parseInt(type)) {
	
		case 1:
			txt = "Submit Estimate";
			break;
		case 2:
			txt = "Order Generate";
			break;
		case 3:
			txt = "Allow Dispatch";
			break;

		default:
			break;
		}

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(PostEnquiries.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle(txt);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PostEnquiries.this, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add("Submit");
		arrayAdapter.add("View Details");

		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if (strName.equals("Submit")) {
					ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
					Boolean isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {

							// Submit URL is allowDispatch + type + "/" + pid, so type "2" and
							// project "P45" give the prefix followed by "2/P45".
							Appoint(allowDispatch + type + "/" + pid);

					} else {
						Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();

					}

				} else if (strName.equals("View Details")) {

					vwdetails(pid);

				} else {

					dialog.dismiss();
				}

			}
		});
		builderSingle.show();

	}

	/**
	 * Downloads the enquiry JSON off the main thread, then on the main thread replaces the cached
	 * tables and rebuilds the list.
	 */
	private void GetEnquries(final String geturl) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(PostEnquiries.this);
				dialog.setMessage("Loading Enquiries...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				// Reads the whole body line by line into one string; line breaks are dropped,
				// which JSON parsing does not need.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(geturl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				}

				// Network errors are printed and turn into an empty body, which the JSONObject
				// constructor rejects, so onPostExecute falls back to the cache.
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();

				}

				try {

					// Parsing comes before the deletes, so a body that is not a JSON object leaves
					// the cached tables as they were.
					jsonObj = new JSONObject(result);
					db.execSQL("DELETE FROM winda_post_enquiries");
					db.execSQL("DELETE FROM winda_post_running");
					db.execSQL("DELETE FROM winda_users");
					db.execSQL("DELETE FROM winda_others");
					// Each postenq object must carry all 33 keys; getString throws JSONException
					// on a missing one, which ends the refill and jumps to the catch.
					JSONArray Data2 = jsonObj.getJSONArray("postenq");
					int elen = Data2.length();
					for (int j = 0; j < elen; j++) {
						JSONObject jsonObject2 = Data2.getJSONObject(j);
						// 33 columns, bound as parameters
						db.execSQL("INSERT INTO winda_post_enquiries VALUES(?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?)", new Object[] {
								jsonObject2.getString("order_id"), jsonObject2.getString("project_number"),
								jsonObject2.getString("user_id"), jsonObject2.getString("profile_color"), jsonObject2.getString("hardware_color"),
								jsonObject2.getString("profile_value"), jsonObject2.getString("glass_value"), jsonObject2.getString("installation_value"),
								jsonObject2.getString("mesh_value"), jsonObject2.getString("other_access"), jsonObject2.getString("vat"),
								jsonObject2.getString("freight"), jsonObject2.getString("windows_count"), jsonObject2.getString("advance"),
								jsonObject2.getString("cheque"), jsonObject2.getString("bank_name"), jsonObject2.getString("status"), jsonObject2.getString("date"),
								jsonObject2.getString("time"), jsonObject2.getString("site_name"), jsonObject2.getString("stage"),
								jsonObject2.getString("cordinator"), jsonObject2.getString("site_supervisor"), jsonObject2.getString("estimator"),
								jsonObject2.getString("sr_cordinator"), jsonObject2.getString("production_manager"), jsonObject2.getString("installation_manager"),
								jsonObject2.getString("site_supervisor2"), jsonObject2.getString("payment"), jsonObject2.getString("approx_date_of_ready"),
								jsonObject2.getString("bathroom_glass"), jsonObject2.getString("dressing_glass"), jsonObject2.getString("quote_no") });
					}

					// Users go in as user_id, username, password, email, mobile, user_type,
					// full_name, block; gtUser, gtIdName and initiateSupervisor read columns 0 and
					// 1 by that order.
					JSONArray Data3 = jsonObj.getJSONArray("users");
					for (int i = 0; i < Data3.length(); i++) {
						JSONObject jsonObject3 = Data3.getJSONObject(i);
						db.execSQL("INSERT INTO winda_users VALUES(?,?,?,?,?,?,?,?)", new Object[] { jsonObject3.getString("user_id"), jsonObject3.getString("username"),
								jsonObject3.getString("password"), jsonObject3.getString("email"), jsonObject3.getString("mobile"),
								jsonObject3.getString("user_type"), jsonObject3.getString("full_name"), jsonObject3.getString("block") });

					}

					// Running rows put project_number at column 1, user_id at 3 and status at 4,
					// the positions the row click handler queries and reads.
					JSONArray Data4 = jsonObj.getJSONArray("run");
					for (int i = 0; i < Data4.length(); i++) {
						JSONObject jsonObject3 = Data4.getJSONObject(i);
						db.execSQL("INSERT INTO winda_post_running VALUES(?,?,?,?,?)", new Object[] { jsonObject3.getString("uni_id"), jsonObject3.getString("project_number"),
								jsonObject3.getString("utype"), jsonObject3.getString("user_id"), jsonObject3.getString("status") });

					}
					
					// Each others entry must have id, name and type keys, stored in that order.
					JSONArray Data7 = jsonObj.getJSONArray("others");
					for (int i = 0; i < Data7.length(); i++) {
						JSONObject jsonObject = Data7.getJSONObject(i);
						db.execSQL("INSERT INTO winda_others VALUES(?,?,?)", new Object[] { jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("type") });
					}


					// The list is built only after all four tables have been refilled.
					getPostEnquiries();

				} catch (JSONException e) {
					e.printStackTrace();
					// On any JSON failure the screen still lists whatever the enquiries table
					// holds.
					getPostEnquiries();
				}

			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();

		httpGetAsyncTask.execute();

	}

	

	/**
	 * Shown for running status "0": Add Windows and Edit Windows both open Form, with ptype "1"
	 * and "3", and View Details opens AllDetails.
	 */
	private void dialogDetails(final String pwn, final String oid) {
		
		txt = "Choose One";

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(PostEnquiries.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select Options:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PostEnquiries.this, android.R.layout.select_dialog_singlechoice);

		arrayAdapter.add("View Details");
		arrayAdapter.add("Add Windows");
		arrayAdapter.add("Edit Windows");

		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if (strName.equals("Add Windows")) {
					
					stage1(pwn, oid, "1");

				} else if (strName.equals("Edit Windows")) {
					
					stage1(pwn, oid, "3");

				} else if (strName.equals("View Details")) {

					vwdetails(pwn);

				} else {

					dialog.dismiss();
				}

			}
		});

		builderSingle.show();

	}

	/**
	 * Shown for running status "6": Pending Dispatch and Ready Dispatch open TentativeDispatch
	 * with tp "1" and "3", and View Details opens AllDetails.
	 */
	private void productionOpt(final String pwn, final String oid) {
		
		txt = "Choose One";

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(PostEnquiries.this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select Options:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PostEnquiries.this, android.R.layout.select_dialog_singlechoice);

		arrayAdapter.add("View Details");
		arrayAdapter.add("Pending Dispatch");
		arrayAdapter.add("Ready Dispatch");

		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if (strName.equals("Pending Dispatch")) {
					
					stagedispatch(pwn, "1");

				} else if (strName.equals("Ready Dispatch")) {
					
					stagedispatch(pwn, "3");

				} else if (strName.equals("View Details")) {

					vwdetails(pwn);

				} else {

					dialog.dismiss();
				}

			}
		});

		builderSingle.show();

	}
	
	/**
	 * One map per list row; its keys are bound to views of list_layout2 in getPostEnquiries.
	 */
	List<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();

	/**
	 * Builds the list from cached enquiries, highest project number first; with no rows, no
	 * adapter or click handler is set.
	 */
	public void getPostEnquiries() {

		Cursor c = db.rawQuery("SELECT * FROM winda_post_enquiries order by project_number DESC", null);

		if (c.getCount() != 0) {

			while (c.moveToNext()) {

				

					HashMap<String, String> hm = new HashMap<String, String>();

				
					// Column indexes follow the insert order in GetEnquries: 0 order_id, 1
					// project_number, 2 user_id, 16 status, 17 date, 18 time, 19 site_name.
					hm.put("uname", c.getString(19).toUpperCase(Locale.getDefault()));
					// gtUser gives "" for an unknown user id, leaving the text as "Posted By: ".
					hm.put("cname", "Posted By: " + gtUser(c.getString(2)) );
					hm.put("mobile", Utils.parseDateToddMMyyyy(c.getString(17))+" "+Utils.ConvertTime(c.getString(18)));
					
					// Status code maps to the role the enquiry is with; several codes share a
					// label (1 and 8, 3 and 5, 4, 6 and 9), and codes outside 0 to 9 put no status
					// key.
					switch (c.getString(16)) {
					case "0":
						hm.put("status", "Cordinator");
						break;
					case "1":
						hm.put("status", "Site Engineer");
						break;
					case "2":
						hm.put("status", "Estemator");
						break;
					case "3":
						hm.put("status", "Senior Cordinator");
						break;
					case "4":
						hm.put("status", "Production Manager");
						break;
					case "5":
						hm.put("status", "Senior Cordinator");
						break;
					case "6":
						hm.put("status", "Production Manager");
						break;
					case "7":
						hm.put("status", "Installation Manager");
						break;
					case "8":
						hm.put("status", "Site Engineer");
						break;
					case "9":
						hm.put("status", "Production Manager");
						break;
					default:
						break;
					}
					
					


					// order_id and the project number are bound to views in every row so the click
					// handler can read them back from the tapped row.
					hm.put("order_id", c.getString(0));
					hm.put("content_id", c.getString(1));
					hm.put("status_id", c.getString(16));

					posts.add(hm);

				
			}
			c.close();

			String[] from = { "uname", "cname", "mobile", "content_id", "status", "order_id", "status_id" };

			SimpleAdapter adapter2 = new SimpleAdapter(PostEnquiries.this, posts, R.layout.list_layout2, from, new int[] { R.id.u_title, R.id.u_type, R.id.u_mobile,
					R.id.content_id, R.id.u_status, R.id.order_id, R.id.status_id });

			ListView mylist2 = (ListView) findViewById(R.id.p_enquiries);

			mylist2.setAdapter(adapter2);

			
			mylist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView lv = (ListView) parent;

					// getChildAt indexes only the visible children, so the adapter position is
					// offset by the first visible one: position 12 with row 9 at the top is child
					// 3.
					TextView projectView = (TextView) parent.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.content_id);
					TextView orderView = (TextView) parent.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.order_id);
					String projectNumber = projectView.getText().toString();
					String orderId = orderView.getText().toString();
								

					// The running status is per project and per logged-in user; with no matching
					// row the tap does nothing.
					Cursor c = db.rawQuery("SELECT * FROM winda_post_running where project_number=? and user_id=?",
							new String[] { projectNumber, String.valueOf(getDefaults("user_id", getApplicationContext())) });
					if (c.moveToFirst()) {
						// column 4 is the running status of the project for this user
						

						switch (c.getString(4)) {
						
						case "0":
							dialogDetails(projectNumber, orderId);
							break;
						case "1":
							
							finalsize(projectNumber, orderId, "1");
							
							break;
						case "2":
							PopSubmit(projectNumber, "1");
	 						
							break;
						case "3":
							PopSubmit(projectNumber, "2");
							
							break;
						case "4":
							stagep(projectNumber, orderId, "2");
							break;
						case "5":
							stagedispatch(projectNumber, "2");
							break;
						case "6":
							productionOpt(projectNumber, orderId);
							break;
						case "7":
							initiateSupervisor(projectNumber);
							break;
						case "8":
							finalstage(projectNumber, orderId, "4");
							break;
						case "9":
							
							stagedispatch(projectNumber, "1");
							
							
							break;
						
						}

					}
					c.close();

				}
			});

		}

	}

	/**
	 * Opens the login screen and finishes this one so Back does not return to it.
	 */
	public void jump() {
		Intent lIntent = new Intent(this, WindaLogin.class);
		startActivity(lIntent);
		finish();
	}

	/**
	 * Opens AllDetails for a project, always with an empty oid.
	 */
	public void vwdetails(String pd) {
		Intent lIntent = new Intent(this, AllDetails.class);
		lIntent.putExtra("id", pd);
		lIntent.putExtra("oid", "");
		startActivity(lIntent);
	}

	/**
	 * Opens Form with vw fixed at "2"; ptp says whether windows are added ("1") or edited ("3").
	 */
	public void stage1(String pid, String oid, String ptp) {
		Intent lIntent = new Intent(this, Form.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("vw", "2");
		lIntent.putExtra("ptype", ptp);

		startActivity(lIntent);

	}
	
	/**
	 * Opens TentativeDispatch with vw "2"; typ comes from the status or the option the user
	 * picked.
	 */
	public void stagedispatch(String pid, String typ) {
		
		Intent lIntent = new Intent(this, TentativeDispatch.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("vw", "2");
		lIntent.putExtra("tp", typ);
		startActivity(lIntent);

	}
	
	
	/**
	 * stgid is put as an int while the other extras are strings, so the receiver must read it as
	 * an int.
	 */
	public void stagep(String pid, String oid, String tpr) {
		
		Intent lIntent = new Intent(this, Production.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("stgid", 0);
		lIntent.putExtra("tp", tpr);
		startActivity(lIntent);

	}
	
	/**
	 * Opens FinalSize for the project and order with the given tp.
	 */
	public void finalsize(String pid, String oid, String tp) {
		
		Intent lIntent = new Intent(this, FinalSize.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("tp", tp);
		startActivity(lIntent);	

	}
	
	/**
	 * Opens FinalStage for the project and order with the given tp.
	 */
	public void finalstage(String pid, String oid, String tp) {
		
		Intent lIntent = new Intent(this, FinalStage.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("tp", tp);
		startActivity(lIntent);	

	}
	
	/**
	 * Opens ShortForm with id, oid and tp extras.
	 */
	public void sform(String pid, String oid, String tp) {
		
		Intent lIntent = new Intent(this, ShortForm.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("tp", tp);
		startActivity(lIntent);

	}
	
	/**
	 * Sends a GET to url; a body of exactly "1" means success, and anything else, including ""
	 * after a network error, shows the txt failure toast.
	 */
	private void Appoint(final String url) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(PostEnquiries.this);
				dialog.setMessage("Loading...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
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
					// finish plus startActivity(getIntent()) relaunches this screen with the same
					// intent, so onCreate runs again and refetches when online.
					finish();
					startActivity(getIntent());
				} else {
					Toast.makeText(getApplicationContext(), txt + " Failed!", Toast.LENGTH_SHORT).show();
				}

			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();

		httpGetAsyncTask.execute(url);

	}
	
	

	
	/**
	 * Same request flow as Appoint, but the URL is url followed by the URL-encoded JSON text.
	 */
	private void AppointSE(final String url, final String json) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(PostEnquiries.this);
				dialog.setMessage("Appointing...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}

			@Override
			protected String doInBackground(String... params) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = null;
				try {
					// URLEncoder percent-escapes the JSON, so {"sid":"7"} is appended as
					// %7B%22sid%22%3A%227%22%7D.
					httpGet = new HttpGet(url+URLEncoder.encode(json,"UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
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

				// Same reply rule as Appoint: "1" relaunches the screen and any other body shows
				// the txt failure toast.
				if (result.equals("1")) {
					finish();
					startActivity(getIntent());
				} else {
					Toast.makeText(getApplicationContext(), txt + " Failed!", Toast.LENGTH_SHORT).show();
				}

			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();

		httpGetAsyncTask.execute(url, json);

	}
	
	/**
	 * Returns the username (column 1) for a user id, or "" when the id is not in winda_users.
	 */
	public String gtUser(String uid) {
		String nm = "";
		Cursor c = db.rawQuery("SELECT * FROM winda_users where user_id=?", new String[] { String.valueOf(uid) });

		if (c.moveToFirst()) {

			nm = c.getString(1);
		}
		c.close();
		return nm;
	}
	
	/**
	 * Returns the user_id (column 0) for a username, the first match if several share it, or ""
	 * when none does.
	 */
	public String gtIdName(String unm) {
		String nm = "";
		Cursor c = db.rawQuery("SELECT * FROM winda_users where username=?", new String[] { String.valueOf(unm) });

		if (c.moveToFirst()) {

			nm = c.getString(0);
		}
		c.close();
		return nm;
	}
	
	String tp = "";
	
	/**
	 * Reads a string from the default shared preferences, returning null when the key was never
	 * stored; static so any context can use it.
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}
	
	/**
	 * Refresh relaunches the activity only when online, so onCreate fetches again; offline it just
	 * shows a toast. Every item still goes on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  switch (item.getItemId()) {
		         case R.id.action_refresh:
		        	 
		        	 ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							
							finish();
							startActivity(getIntent());
							
						} else {
							Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();

						}
		            
		            break;
		         
		     }
		return super.onOptionsItemSelected(item);
	 }
	
	
	/**
	 * Inflates the refresh2 menu, which holds action_refresh; returning true makes it shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.refresh2, menu);

		return true;
	}

}
