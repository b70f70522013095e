/*
 * Shows one project's details from the local SQLite database "lumanisystems", and can post a
 * remark to the server and then resync the local tables. onCreate reads the project id from the
 * intent extras and calls load_tbl. load_tbl appends label/value rows to a TableLayout: a
 * post-details block from the post enquiry row, then one block per stage-1 window row with its
 * joined stage 2 to 4 data and any profile or glass dispatch details. The post_update handler
 * opens a remarks dialog, and PostAndProceed sends the remark as a GET. On a "1" reply,
 * GetEnquries downloads every table, replaces the local rows and restarts this activity so
 * load_tbl redraws from the new data; the refresh menu item runs the same download directly.
 */
package com.gb.lumanisystem;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllDetails extends Activity {
	/**
	 * Table that load_tbl fills; rows are only appended, never removed.
	 */
	TableLayout t1;
	/**
	 * Local database opened in onCreate; every query here, and the resync's deletes and inserts,
	 * go through this one handle.
	 */
	SQLiteDatabase db;
	/**
	 * jsonObject is reused for each dispatch parse in load_tbl, and jsonObj holds the parsed sync
	 * response in GetEnquries.
	 */
	JSONObject jsonObject,jsonObj,data=new JSONObject();
	/**
	 * pid is the project number bound in every query and in the remark URL. type becomes "1" when
	 * the project has no post enquiry row and "2" otherwise. pnl is the order id reduced to digits
	 * and dots and used as the row id. get_enquiries and updateRemarks are URL prefixes read from
	 * string resources.
	 */
	String pid,oid,type,get_enquiries,pnl,updateRemarks;
	/**
	 * Shared by both network tasks: each onPreExecute stores its progress dialog here and its
	 * onPostExecute dismisses whatever the field holds.
	 */
	ProgressDialog dialog;
	/**
	 * Used to inflate the remark prompt layout in dialogDetails2.
	 */
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_all_details);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; "id" becomes the project number used by
		// load_tbl, pwc and the remark URL.
		pid = bundle.getString("id");oid=bundle.getString("oid");
		setActionBar("Details");
		// Opened before load_tbl because all of its queries need this handle; MODE_PRIVATE keeps
		// the file private to the app.
		db=openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);
		t1=(TableLayout)findViewById(R.id.main_table_details);
		get_enquiries=getResources().getString(R.string.get_enquiries);
		updateRemarks=getResources().getString(R.string.updateRemarks);
		// Runs last because it needs pid, db, t1 and the URL prefixes set above.
		load_tbl();
	}
	/**
	 * Draws the details in two passes. The first shows the post enquiry row and, only when that
	 * row exists, the second shows each stage-1 window with its later stages and dispatch details.
	 * Each value is paired with a label by array index.
	 */
	@SuppressLint("SimpleDateFormat") public void load_tbl() {
		// Column positions used below follow the order of the 33 values the sync inserts into
		// winda_post_enquiries (0 order_id through 32 quote_no), with the joined enquiry remarks
		// at 33. The left join keeps the post row even when no winda_enquiry row matches; remarks
		// is then null.
		Cursor c=db.rawQuery("SELECT wpe.*,we.remarks FROM winda_post_enquiries wpe LEFT OUTER JOIN winda_enquiry we ON wpe.project_number=we.project_number where wpe.project_number=?",new String[]{String.valueOf(pid)});
		// With no post enquiry row, type becomes "1" and nothing is drawn; the stage query below
		// is skipped too.
		if(c.getCount()==0){
			type="1";
		}else {
			// Only the first matching row is shown, even if several share the project number.
			if (c.moveToNext()) {
				type="2";
				String ptype;
				// Column 28 is the payment field. "Cash" labels the column 14 value "Cash
				// Receiver"; any other value labels it "Cheque No.".
				if(c.getString(28).equals("Cash")){	ptype="Cash Receiver"; }else{ ptype = "Cheque No."; }
				// titles and the values array below are paired by index and both hold 34 entries,
				// so a new row must be added to both at the same position.
				String[] titles={"Project No.","Posted By","Profile Color","Hardware Color","Profile Value","Glass Value","Installation Value","Mesh Value","Other Access","Vat.","Freight","Total","Advance","Balance","Payment Type",ptype,
						"Bank Name","Date","Time","Cordinator","Site Engineer","Estimator","Sr. Cordinator","Production Mgr.","Installation Mgr.","Site Engineer 2","Drawing Glass","Bathroom Glass","Agreement Quote No.","Aprox date of Ready","Installation Date","Total Windows","processed Windows","Remarks" };
				// Total sums columns 5 to 11 (profile, glass, installation, mesh, other access,
				// vat, freight), each parsed as a whole number, so a decimal or empty value throws
				// NumberFormatException. Example: 1000+500+200+100+0+180+20 gives 2000.0, shown
				// with ".0" because ttl is a float.
				float ttl=Integer.parseInt(c.getString(5))+Integer.parseInt(c.getString(6))+Integer.parseInt(c.getString(7))
						+Integer.parseInt(c.getString(8))+Integer.parseInt(c.getString(9))+Integer.parseInt(c.getString(10))
						+Integer.parseInt(c.getString(11));
				// Balance is total minus the advance in column 13; with the total above and an
				// advance of 500, it shows 1500.0.
				float balttl=ttl-Integer.parseInt(c.getString(13));
				// Keeps only digits and dots, so "ORD-105" becomes "105"; the later
				// Integer.parseInt(pnl) calls need the result to be a plain integer.
				pnl=c.getString(0).replaceAll("[^\\d.]", "");
				int i=pwc()-Integer.parseInt(c.getString(12));
				// The shown installation date is derived from the approx ready date in column 29.
				// That date is reformatted with parseDateToddMMyyyy2 and then passed to
				// Utils.getPreviousDate.
				String dtd=Utils.parseDateToddMMyyyy2(c.getString(29));
				String installation_date=Utils.getPreviousDate(dtd);
				// The people columns (2 and 21 to 27) hold user ids and are turned into names by
				// gtUser, one query each. "Total Windows" shows the stored windows count from
				// column 12, while "processed Windows" is the live stage-1 row count from pwc.
				String[] values={c.getString(1),gtUser(c.getString(2)),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10),
						c.getString(11),ttl+"",c.getString(13),balttl+"",c.getString(28),c.getString(14),c.getString(15),
						Utils.parseDateToddMMyyyy(c.getString(17)),Utils.ConvertTime(c.getString(18)),gtUser(c.getString(21)),gtUser(c.getString(22)),gtUser(c.getString(23)),gtUser(c.getString(24)),
						gtUser(c.getString(25)),gtUser(c.getString(26)),gtUser(c.getString(27)),c.getString(31),c.getString(30),c.getString(32),Utils.parseDateToddMMyyyy(c.getString(29)),
						installation_date,c.getString(12),pwc()+"",c.getString(33)};
				
				TableRow tr_data_hd1 = new TableRow(this);
				tr_data_hd1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
					TextView data3 = new TextView(this);
				    data3.setId(201);data3.setTypeface(null, Typeface.BOLD);
				    data3.setBackgroundResource(R.drawable.cell_shape_head);
				    data3.setText("POST DETAILS");
				    data3.setTextColor(Color.BLACK);
				    data3.setPadding(15, 15, 15, 15);
				    tr_data_hd1.addView(data3); 
					// getLayoutParams returns the TableRow.LayoutParams that the row assigned
					// during addView, so this cast works only after the view has been added. A
					// span of 2 stretches the heading across both the label and value columns.
					TableRow.LayoutParams params=(android.widget.TableRow.LayoutParams) data3.getLayoutParams();
					params.span=2;
					data3.setLayoutParams(params);
				   t1.addView(tr_data_hd1, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				// One row per title: a bold label cell, then a value cell. Value views get ids
				// from 211 up (200+j+11), and every row gets the same id, taken from pnl.
				for(int j=0;j<titles.length;j++){
					TableRow tr_data = new TableRow(this);
					tr_data.setId(Integer.parseInt(pnl));
					tr_data.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					TextView data0 = new TextView(this);
					data0.setId(201);data0.setTypeface(null, Typeface.BOLD);
					data0.setBackgroundResource(R.drawable.cell_shape);
					data0.setText(titles[j]);
					data0.setTextColor(Color.BLACK);
					data0.setPadding(7, 7, 7, 7);
					tr_data.addView(data0);
					
					TextView data = new TextView(this);
					data.setId(200+j+11);
					data.setBackgroundResource(R.drawable.cell_shape);
					data.setText(values[j]);
					data.setTextColor(Color.BLACK);
					data.setPadding(7, 7, 7, 7);
					tr_data.addView(data);
					
					t1.addView(tr_data, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
			}
			// Loads the project's stage-1 rows, with stages 2 to 4 joined on stage1_id; a window
			// with no later-stage row keeps nulls in those columns. Indices 0 to 18 are
			// winda_stage_1's own columns in sync insert order, with 14 and 15 the profile and
			// glass dispatch JSON. Indices 19 to 37 are the listed columns in order, and 38
			// repeats floor.
			Cursor d=db.rawQuery("SELECT ws1.*, ws2.target_date_get_size,ws2.challenge_opening,ws2.final_size_received_date, ws3.tentative_profile_disp_date,ws3.glass_processor_name,ws3.tentative_glass_disp_date,ws1.profile_disp_date,ws1.glass_disp_date,ws4.profile_installed,ws4.glass_installed,ws4.glass_bead_installed,ws4.pu_sillicon,ws4.handles_locks,ws4.keys_handover,ws4.window_handover,ws2.remarks,ws4.keys_handover_person,ws4.windows_handover_person,ws4.mesh,ws1.floor FROM winda_stage_1 ws1 LEFT OUTER JOIN winda_stage_2 ws2 ON ws1.stage1_id=ws2.stage1_id LEFT OUTER JOIN winda_stage_3 ws3 ON ws1.stage1_id=ws3.stage1_id LEFT OUTER JOIN winda_stage_4 ws4 ON ws1.stage1_id=ws4.stage1_id where ws1.project_no=?",new String[]{String.valueOf(pid)});
			// Window number shown in headings, counting from 1 in cursor order.
			int l=1;
			if(d.getCount()!=0){
				while (d.moveToNext()) {
					
						TableRow tr_data_hd = new TableRow(this);
						tr_data_hd.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
							TextView data3 = new TextView(this);
						    data3.setId(201);data3.setTypeface(null, Typeface.BOLD);
						    data3.setBackgroundResource(R.drawable.cell_shape_head);
						    data3.setText("WINDOW "+l);
						    data3.setTextColor(Color.BLACK);
						    data3.setPadding(15, 15, 15, 15);
						    tr_data_hd.addView(data3); 
							TableRow.LayoutParams params=(android.widget.TableRow.LayoutParams) data3.getLayoutParams();
							params.span=2;
							data3.setLayoutParams(params);
						   t1.addView(tr_data_hd, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						    
							
						   
						   // 29 titles, paired by index with the 29 values below.
						   String[] titles={"Order No.","Cordinator","Drawing Ref.","Quote Ref.","Width","Height","Style Code","Shape","No. Of Units","Floor","Target Date to Get Size",
									"Challenge Opening","Final Size Received Date","Tentative Profile Disp.","Glass Processor Name","Tentative Glass Disp.",
									"Profile Dispatch Date","Glass Dispatch Date","Profile Installed","Glass Installed","Glass Bead Installed","PU Sillicon",
									"Handles Locks","Mesh","Keys Handover","Keys Handover Person","Window Handover","Window Handover Person","Remarks" };
							
							// Values are not in column order: floor (18) follows units (10), mesh
							// (37) comes before keys handover (32), and the stage-2 remarks (34)
							// come last. Most stage dates pass through Utils.parseDateToddMMyyyy,
							// and the cordinator id goes through gtUser.
							String[] values={d.getString(2),gtUser(d.getString(3)),d.getString(4),d.getString(5),d.getString(6),d.getString(7),d.getString(8),d.getString(9),d.getString(10),d.getString(18),
									d.getString(19),d.getString(20),Utils.parseDateToddMMyyyy(d.getString(21)),Utils.parseDateToddMMyyyy(d.getString(22)),d.getString(23),Utils.parseDateToddMMyyyy(d.getString(24)),
									Utils.parseDateToddMMyyyy(d.getString(25)),Utils.parseDateToddMMyyyy(d.getString(26)),Utils.parseDateToddMMyyyy(d.getString(27)),Utils.parseDateToddMMyyyy(d.getString(28)),Utils.parseDateToddMMyyyy(d.getString(29)),Utils.parseDateToddMMyyyy(d.getString(30)),
									Utils.parseDateToddMMyyyy(d.getString(31)),Utils.parseDateToddMMyyyy(d.getString(37)),Utils.parseDateToddMMyyyy(d.getString(32)),d.getString(35),Utils.parseDateToddMMyyyy(d.getString(33)),d.getString(36),d.getString(34)};
							
							// Value views here use ids from 311 (200+j+111), which keeps them
							// apart from the post block's 211 to 244.
							for(int j=0;j<titles.length;j++){
								TableRow tr_data = new TableRow(this);
								tr_data.setId(Integer.parseInt(pnl));
								tr_data.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
								TextView data0 = new TextView(this);
								data0.setId(201);data0.setTypeface(null, Typeface.BOLD);
								data0.setBackgroundResource(R.drawable.cell_shape);
								data0.setText(titles[j]);
								data0.setTextColor(Color.BLACK);
								data0.setPadding(7, 7, 7, 7);
								tr_data.addView(data0);
								
								TextView data1 = new TextView(this);
								data1.setId(200+j+111);
								data1.setBackgroundResource(R.drawable.cell_shape);
								data1.setText(values[j]);
								data1.setTextColor(Color.BLACK);
								data1.setPadding(7, 7, 7, 7);
								tr_data.addView(data1);
								
								t1.addView(tr_data, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
									
								
								try {
									// the dispatch details are stored as a single JSON object string
									String jsonstr = d.getString(14);
									// Wrapping the stored object in an array lets the code read it
									// at index 0. For example, a column holding
									// {"driver_name":"A",...} gives a one-element array. An empty
									// column gives an empty array and a null column gives [null];
									// both make getJSONObject(0) throw, which skips this block.
									jsonObject = new JSONObject("{'profile':[" + jsonstr+ "]}");
											
											JSONArray Data=jsonObject.getJSONArray("profile");
											JSONObject jsonObj2 = Data.getJSONObject(0);
											String[] jsonttl={"Driver Name","Driver No.","Vehicle Name","Vehicle No.","Remarks"};
											// All five values are read before any row is built, so
											// a missing key throws JSONException here and the
											// whole block is left out rather than partly drawn.
											String[] jsonval={jsonObj2.getString("driver_name"),jsonObj2.getString("driver_no"),jsonObj2.getString("vehicle_name"),jsonObj2.getString("vehicle_no"),jsonObj2.getString("remarks")};
											
											TableRow tr_data3 = new TableRow(this);
											tr_data3.setId(Integer.parseInt(pnl));
											tr_data3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											TextView data6 = new TextView(this);
											data6.setId(201);data6.setTypeface(null, Typeface.BOLD);
											data6.setBackgroundResource(R.drawable.cell_shape_head);
											data6.setText("WINDOW "+l+" PROFILE DISPATCH DETAILS");
											data6.setTextColor(Color.BLACK);
											data6.setPadding(15, 15, 15, 15);
											tr_data3.addView(data6);
											TableRow.LayoutParams params2=(android.widget.TableRow.LayoutParams) data6.getLayoutParams();
											params2.span=2;
											data3.setLayoutParams(params2);
											t1.addView(tr_data3, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											
											// Five label/value rows for the driver and vehicle;
											// their value ids reuse the 311 range of the window
											// rows.
											for(int m=0;m<jsonttl.length;m++){
												TableRow tr_data2 = new TableRow(this);
												tr_data2.setId(Integer.parseInt(pnl));
												tr_data2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
												TextView data4 = new TextView(this);
												data4.setId(201);data4.setTypeface(null, Typeface.BOLD);
												data4.setBackgroundResource(R.drawable.cell_shape);
												data4.setText(jsonttl[m]);
												data4.setTextColor(Color.BLACK);
												data4.setPadding(7, 7, 7, 7);
												tr_data2.addView(data4);
												
												TextView data5 = new TextView(this);
												data5.setId(200+m+111);
												data5.setBackgroundResource(R.drawable.cell_shape);
												data5.setText(jsonval[m]);
												data5.setTextColor(Color.BLACK);
												data5.setPadding(7, 7, 7, 7);
												tr_data2.addView(data5);
												
												t1.addView(tr_data2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											}
											
											
								} catch (JSONException e) {
									// A parse failure skips only this window's profile dispatch
									// block; the glass block and later windows still load.
									e.printStackTrace();
								}
								
							
								
								try {
									// Same parse as the profile block, but it reads the glass
									// dispatch JSON from column 15 under the key "glass".
									String jsonstr = d.getString(15);
									jsonObject = new JSONObject("{'glass':[" + jsonstr + "]}");
										
											JSONArray Data=jsonObject.getJSONArray("glass");
											JSONObject jsonObj2 = Data.getJSONObject(0);
											String[] jsonttl={"Driver Name","Driver No.","Vehicle Name","Vehicle No.","Remarks"};
											String[] jsonval={jsonObj2.getString("driver_name"),jsonObj2.getString("driver_no"),jsonObj2.getString("vehicle_name"),jsonObj2.getString("vehicle_no"),jsonObj2.getString("remarks")};
											
											TableRow tr_data3 = new TableRow(this);
											tr_data3.setId(Integer.parseInt(pnl));
											tr_data3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											TextView data6 = new TextView(this);
											data6.setId(201);data6.setTypeface(null, Typeface.BOLD);
											data6.setBackgroundResource(R.drawable.cell_shape_head);
											data6.setText("WINDOW "+l+" GLASS DISPATCH DETAILS");
											data6.setTextColor(Color.BLACK);
											data6.setPadding(15, 15, 15, 15);
											tr_data3.addView(data6);
											TableRow.LayoutParams params2=(android.widget.TableRow.LayoutParams) data6.getLayoutParams();
											params2.span=2;
											data3.setLayoutParams(params2);
											t1.addView(tr_data3, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											
											for(int m=0;m<jsonttl.length;m++){
												TableRow tr_data2 = new TableRow(this);
												tr_data2.setId(Integer.parseInt(pnl));
												tr_data2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
												TextView data4 = new TextView(this);
												data4.setId(201);data4.setTypeface(null, Typeface.BOLD);
												data4.setBackgroundResource(R.drawable.cell_shape);
												data4.setText(jsonttl[m]);
												data4.setTextColor(Color.BLACK);
												data4.setPadding(7, 7, 7, 7);
												tr_data2.addView(data4);
												
												TextView data5 = new TextView(this);
												data5.setId(200+m+111);
												data5.setBackgroundResource(R.drawable.cell_shape);
												data5.setText(jsonval[m]);
												data5.setTextColor(Color.BLACK);
												data5.setPadding(7, 7, 7, 7);
												tr_data2.addView(data5);
												
												t1.addView(tr_data2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
											}
											
								} catch (JSONException e) {
									// A failure here skips only this window's glass dispatch
									// block.
									e.printStackTrace();
								}
								
						
				// Incremented after both dispatch blocks, so their headings carry the same number
				// as the window heading.
				l++;
				}	
					
				}
			// Closed inside the else branch because the stage cursor is opened only when a post
			// row exists.
			d.close();
			
		}
		c.close();
	}
	/**
	 * Counts stage-1 rows for the current project by running a fresh query on each call; load_tbl
	 * calls it more than once per render.
	 */
	public int pwc() {
		int rc=0;
		Cursor d=db.rawQuery("SELECT * FROM winda_stage_1 where project_no=?",new String[]{String.valueOf(pid)});
		rc=d.getCount();d.close();
		return rc;
	}
	/**
	 * Looks up a user id in winda_users and returns column 1 of the first match, or "" when none
	 * matches. String.valueOf turns a null id into the text "null", which gives "" unless a user
	 * row has that id.
	 */
	public String gtUser(String uid) {
		String nm="";
		Cursor c=db.rawQuery("SELECT * FROM winda_users where user_id=?",new String[]{String.valueOf(uid)});
		if(c.moveToFirst()){ nm=c.getString(1); }
		c.close();
		return nm;
	}
	/**
	 * Shows the heading with the up affordance and the app's title background colour; onCreate
	 * calls it before the table is drawn.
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
	 * Reads a string from the default shared preferences and returns null when the key is absent;
	 * in the sync URL, a null appears as the text "null".
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}

	/**
	 * This downloads every table from geturl, replaces the post enquiry, enquiry and stage rows,
	 * and then restarts the screen.
	 */
	private void GetEnquries(String geturl) {
		// A local task class that captures geturl. execute() is called with no arguments, and
		// doInBackground reads the captured URL instead of params.
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Stored in the shared dialog field so that onPostExecute can dismiss it.
				dialog = new ProgressDialog(AllDetails.this);
				dialog.setMessage("Loading Enquiries...");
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
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;

					// readLine drops line breaks, so a multi-line reply is joined into one line;
					// JSON still parses, because breaks between tokens are only whitespace.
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
				// Empty text after a network error. onPostExecute then fails to parse it and
				// leaves the tables as they were, because parsing comes before the deletes.
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// An empty or malformed reply throws here, before any table is cleared.
					jsonObj = new JSONObject(result);
					// From here on, a JSONException leaves these tables with only the rows inserted
					// before it. These statements run without a transaction.
					db.execSQL("DELETE FROM winda_post_enquiries");db.execSQL("DELETE FROM winda_enquiry");
					db.execSQL("DELETE FROM winda_stage_1");db.execSQL("DELETE FROM winda_stage_2");db.execSQL("DELETE FROM winda_stage_3");db.execSQL("DELETE FROM winda_stage_4");

					// Each array key must be present, because getJSONArray throws when it is
					// missing. The 33 values fill winda_post_enquiries by position, so their order
					// must match the table's column order.
					JSONArray Data2 = jsonObj.getJSONArray("postenq");
					int elen = Data2.length();
					for (int j = 0; j < elen; j++) {
						JSONObject jsonObject2 = Data2.getJSONObject(j);
						db.execSQL("INSERT INTO winda_post_enquiries VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject2.getString("order_id"),
								jsonObject2.getString("project_number"), jsonObject2.getString("user_id"), jsonObject2.getString("profile_color"), jsonObject2.getString("hardware_color"), jsonObject2.getString("profile_value"), jsonObject2.getString("glass_value"),
								jsonObject2.getString("installation_value"), jsonObject2.getString("mesh_value"), jsonObject2.getString("other_access"), jsonObject2.getString("vat"), jsonObject2.getString("freight"), jsonObject2.getString("windows_count"), jsonObject2.getString("advance"),
								jsonObject2.getString("cheque"), jsonObject2.getString("bank_name"), jsonObject2.getString("status"), jsonObject2.getString("date"), jsonObject2.getString("time"), jsonObject2.getString("site_name"), jsonObject2.getString("stage"),
								jsonObject2.getString("cordinator"), jsonObject2.getString("site_supervisor"), jsonObject2.getString("estimator"), jsonObject2.getString("sr_cordinator"), jsonObject2.getString("production_manager"),
								jsonObject2.getString("installation_manager"), jsonObject2.getString("site_supervisor2"), jsonObject2.getString("payment"), jsonObject2.getString("approx_date_of_ready"),
								jsonObject2.getString("bathroom_glass"), jsonObject2.getString("dressing_glass"), jsonObject2.getString("quote_no") });
					}
					
					JSONArray Data = jsonObj.getJSONArray("enquiries");
					int plen = Data.length();
					for (int i = 0; i < plen; i++) {
						JSONObject jsonObject = Data.getJSONObject(i);
						// This insert names its 39 columns, so the values only have to follow the
						// column list written here.
						db.execSQL("INSERT INTO winda_enquiry (project_number,site_name,site_address,site_city,site_state,client_name,client_mobile,client_email,client_present_address,city,state,architect_name,architect_email,architect_mobile,site_engineer_name,site_engineer_mobile,site_engineer_email,client_site_engineer,client_site_engineer_mobile,md,sales_head,asm,sales_manager,ste,dealer,ref_by_name,ref_by_mobile,ref_by_email,windows,color_of_profile,color_of_hardware,target_date_order_closed,drawing_recipt,approx_value_of_profile,user_id,date,time,type,remarks)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {
								jsonObject.getString("project_number"), jsonObject.getString("site_name"), jsonObject.getString("site_address"), jsonObject.getString("site_city"), jsonObject.getString("site_state"), jsonObject.getString("client_name"),
								jsonObject.getString("client_mobile"), jsonObject.getString("client_email"), jsonObject.getString("client_present_address"), jsonObject.getString("city"), jsonObject.getString("state"), jsonObject.getString("architect_name"), jsonObject.getString("architect_email"),
								jsonObject.getString("architect_mobile"), jsonObject.getString("site_engineer_name"), jsonObject.getString("site_engineer_mobile"), jsonObject.getString("site_engineer_email"), jsonObject.getString("client_site_engineer"),
								jsonObject.getString("client_site_engineer_mobile"), jsonObject.getString("md"), jsonObject.getString("sales_head"), jsonObject.getString("asm"), jsonObject.getString("sales_manager"), jsonObject.getString("ste"), jsonObject.getString("dealer"),
								jsonObject.getString("ref_by_name"), jsonObject.getString("ref_by_mobile"), jsonObject.getString("ref_by_email"), jsonObject.getString("windows"), jsonObject.getString("color_of_profile"),
								jsonObject.getString("color_of_hardware"), jsonObject.getString("target_date_order_closed"), jsonObject.getString("drawing_recipt"), jsonObject.getString("approx_value_of_profile"),
								jsonObject.getString("user_id"), jsonObject.getString("date"), jsonObject.getString("time"), jsonObject.getString("type"), jsonObject.getString("remarks") });
					}
					
					JSONArray Data3 = jsonObj.getJSONArray("stage2");
					int elen2 = Data3.length();
					for (int k = 0; k < elen2; k++) {
						JSONObject jsonObject3 = Data3.getJSONObject(k);
						// Positional insert of 10 values; their order must match winda_stage_2's
						// column order.
						db.execSQL("INSERT INTO winda_stage_2 VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject3.getString("stage2_id"),
								jsonObject3.getString("stage1_id"), jsonObject3.getString("project_no"), jsonObject3.getString("order_id"), jsonObject3.getString("target_date_get_size"), jsonObject3.getString("challenge_opening"), jsonObject3.getString("final_size_received_date"),
								jsonObject3.getString("remarks"), jsonObject3.getString("date"), jsonObject3.getString("time") });
					}
					
					JSONArray Data5 = jsonObj.getJSONArray("stage1");
					int elen5 = Data5.length();
					for (int j = 0; j < elen5; j++) {
						JSONObject jsonObject2 = Data5.getJSONObject(j);
						// The 19 positional values follow winda_stage_1's columns, the same order
						// that load_tbl's stage indices 0 to 18 depend on.
						db.execSQL("INSERT INTO winda_stage_1 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject2.getString("stage1_id"),
								jsonObject2.getString("project_no"), jsonObject2.getString("order_id"), jsonObject2.getString("cordinator_id"), jsonObject2.getString("drawing_ref"), jsonObject2.getString("quote_ref"), jsonObject2.getString("width"),
								jsonObject2.getString("height"), jsonObject2.getString("style_code"), jsonObject2.getString("shape"), jsonObject2.getString("no_of_units"), jsonObject2.getString("date"), jsonObject2.getString("time"),
								jsonObject2.getString("status"), jsonObject2.getString("profile_dispatch"), jsonObject2.getString("glass_dispatch"), jsonObject2.getString("profile_disp_date"), jsonObject2.getString("glass_disp_date"), jsonObject2.getString("floor") });
					}
					
					JSONArray Data4 = jsonObj.getJSONArray("stage3");
					int elen3 = Data4.length();
					for (int l = 0; l < elen3; l++) {
						JSONObject jsonObject4 = Data4.getJSONObject(l);
						db.execSQL("INSERT INTO winda_stage_3 VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject4.getString("stage3_id"),
								jsonObject4.getString("stage1_id"), jsonObject4.getString("project_number"), jsonObject4.getString("order_id"), jsonObject4.getString("tentative_profile_disp_date"), jsonObject4.getString("glass_processor_name"), jsonObject4.getString("tentative_glass_disp_date"),
								jsonObject4.getString("profile_disp_date"), jsonObject4.getString("glass_disp_date"), jsonObject4.getString("status"), jsonObject4.getString("date"), jsonObject4.getString("time") });
					}
					
					JSONArray Data6 = jsonObj.getJSONArray("stage4");
					int elen6 = Data6.length();
					for (int l = 0; l < elen6; l++) {
						JSONObject jsonObject4 = Data6.getJSONObject(l);
						// Positional insert of 14 values, whose order must match winda_stage_4's
						// columns.
						db.execSQL("INSERT INTO winda_stage_4 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { jsonObject4.getString("stage4_id"),
								jsonObject4.getString("stage1_id"), jsonObject4.getString("project_no"), jsonObject4.getString("order_id"), jsonObject4.getString("profile_installed"), jsonObject4.getString("glass_installed"),
								jsonObject4.getString("glass_bead_installed"), jsonObject4.getString("pu_sillicon"), jsonObject4.getString("handles_locks"), jsonObject4.getString("keys_handover"), jsonObject4.getString("window_handover"),
								jsonObject4.getString("keys_handover_person"), jsonObject4.getString("windows_handover_person"), jsonObject4.getString("mesh") });
					}
					// Restarts this screen with the same intent and extras, so onCreate runs again
					// and load_tbl draws from the refreshed tables.
					finish();
					startActivity(getIntent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}
	/**
	 * Builds the remark prompt. The inflated view supplies the text field and heading, and the
	 * list holds a single "Yes" item that sends the remark.
	 */
	private void dialogDetails2() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.prompts, null);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		final TextView head = (TextView) promptsView.findViewById(R.id.textView1_pop);
		builderSingle.setTitle("Remarks:-");
		head.setText("Post Update");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		builderSingle.setView(promptsView);
		arrayAdapter.add("Yes");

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
		if(strName.equals("Yes")){
			String ui = userInput.getText().toString();
            // An empty remark only marks the field with an error, and nothing is sent.
            if (userInput.getText().toString().equals("")) {
            	userInput.setError("Enter Remarks");
            }else{
            	// Spaces become underscores and the rest is URL-encoded so the remark sits in one
            	// path segment. For example "site ready" is sent as updateRemarks + pid + "/site_ready".
            	PostAndProceed(updateRemarks+pid+"/"+Uri.encode(ui.replace(" ", "_")));
			}
			}
			}
		});
		builderSingle.show();
	}
	/**
	 * Sends the remark URL as an HTTP GET on a background task. Only the exact reply "1" counts as
	 * success, and success triggers a full resync through GetEnquries.
	 */
	private void PostAndProceed(String url) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(AllDetails.this);
				dialog.setMessage("Updating...");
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
				
				// Any other reply, including the empty text returned after a network error, shows
				// a toast and skips the resync.
				if (!result.equals("1")) {
					Toast.makeText(getApplicationContext(), "Remarks Not Updated!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The sync URL appends the saved user_id and user_type preferences as path
				// segments, as the refresh path does.
				GetEnquries(get_enquiries+"/"+getDefaults("user_id", getApplicationContext())+"/"+getDefaults("user_type", getApplicationContext()));
			}
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Refresh resyncs only when ConnectionDetector reports a connection; otherwise it shows a
		// toast.
		case R.id.action_refresh:
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			if (!isInternetPresent) {
				Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
				break;
			} else {
				GetEnquries(get_enquiries+"/"+getDefaults("user_id", getApplicationContext())+"/"+getDefaults("user_type", getApplicationContext()));
			}
			
			break;
		default:
			break;
		}
		// Every item, refresh included, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Public with a single View parameter, which is the signature an XML android:onClick handler
	 * needs.
	 */
	public void post_update(View v){
		dialogDetails2();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.refresh2; returning true makes the menu show.
		getMenuInflater().inflate(R.menu.refresh2, menu);
		return true;
	}
}
