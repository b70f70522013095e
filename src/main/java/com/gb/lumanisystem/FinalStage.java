/*
 * Shows and updates the final installation steps for one project's windows. onCreate reads the
 * project id from the intent, shows the client name from the local enquiries table and draws the
 * header row. GetStages then downloads every stage for the project, replaces the four local stage
 * tables with the reply, and load_tbl builds one row per stage-4 record from the database. Each
 * step still dated "0000-00-00" becomes a clickable "Pending" cell whose click opens
 * dialogDetails. Its "Proceed" button sends the update through PostAndProceed, and a "1" reply
 * restarts the activity so the whole cycle runs again.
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
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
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

public class FinalStage extends Activity {
	/**
	 * Item id for the client-name entry added in onCreateOptionsMenu.
	 */
	private static final int FILTER_ID = 0;
	/**
	 * pnl holds the current row's numeric stage4 id while load_tbl runs; finalurl and gtstage1 are
	 * URL prefixes read from string resources in onCreate.
	 */
	String pnl,tp,finalurl,gtstage1;
	/**
	 * Opened in onCreate, read by onCreate and load_tbl, and rewritten by GetStages.
	 */
	SQLiteDatabase db;
	/**
	 * One progress dialog field shared by both network tasks; each onPreExecute replaces it and
	 * each onPostExecute dismisses whichever dialog is stored at that moment.
	 */
	ProgressDialog dialog;
	JSONObject jsonObj;
	/**
	 * Client label built in onCreate and placed in the action bar by onCreateOptionsMenu, so it
	 * must exist before the menu is created.
	 */
	TextView tv;
	TableLayout t1;
	/**
	 * pid is the project number used in every query and request URL; oid is only passed on to
	 * AllDetails.
	 */
	String pid, oid;
	private static final int SUMMARY_ACTIVITY = 1;
	/**
	 * Text shown in a cell whose date is still "0000-00-00".
	 */
	String lbl = "Pending";
	/**
	 * Applied with COMPLEX_UNIT_PX, so it is raw pixels and does not scale with screen density or
	 * the user's font setting.
	 */
	int fontsize = 38;
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_final_stage);
		// The tables queried here must already exist, since nothing in this class creates them.
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		// The activity must be started with extras, since getString is called on the bundle
		// directly.
		Bundle bundle = getIntent().getExtras();
		pid = bundle.getString("id");
		oid = bundle.getString("oid");
		tp = bundle.getString("tp");
		setActionBar("Final Status of Installation");

		// t1 must be set before headView and load_tbl run, because both append rows to it.
		t1 = (TableLayout) findViewById(R.id.main_table);
		gtstage1 = getResources().getString(R.string.gtstage1);
		finalurl = getResources().getString(R.string.finalurl);
		// The header is added now so it sits above the data rows that load_tbl appends after the
		// download.
		headView();
		tv = new TextView(getApplicationContext());
		tv.setTextSize(20);
		tv.setPadding(5, 0, 15, 0);
		tv.setTypeface(null, Typeface.BOLD);
		// Column 19 of the matching enquiry row is shown after "Client: "; if no row matches, tv
		// keeps no text.
		Cursor cz = db.rawQuery("SELECT * FROM winda_post_enquiries where project_number=?", new String[]{String.valueOf(pid)});
		if(cz.moveToFirst()){
			tv.setText("Client: "+cz.getString(19));
		}
		cz.close();
		// The request URL is gtstage1 with the project number appended; the table is only filled
		// once this download finishes.
		GetStages(gtstage1 + pid);
	}
	
	////////////////////////////Action Bar///////////////////////
	public void setActionBar(String heading){
		// Up navigation is enabled, but onOptionsItemSelected handles only action_details, so a
		// home press goes to the superclass handler.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	////////////////////////////Head////////////////////////////
	public void headView() {
		// The header cells follow the order of the cells load_tbl adds to each row: the drawing
		// and quote references, then the eight step columns, with Mesh placed before Keys and
		// Handover.
		TableRow tr_head = new TableRow(this);
		tr_head.setId(10);
		tr_head.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		TextView label0a = new TextView(this);
		label0a.setId(20);
		label0a.setBackgroundResource(R.drawable.cell_shape_head);
		label0a.setText("D");
		label0a.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		label0a.setTextColor(Color.BLACK);
		label0a.setPadding(4, 4, 4, 4);
		tr_head.addView(label0a); // add the column to the table row here
		
		TextView label0b = new TextView(this);
		label0b.setId(20);
		label0b.setBackgroundResource(R.drawable.cell_shape_head);
		label0b.setText("Q");
		label0b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		label0b.setTextColor(Color.BLACK);
		label0b.setPadding(4, 4, 4, 4);
		tr_head.addView(label0b); // add the column to the table row here

		TextView label0 = new TextView(this);
		label0.setId(20);
		label0.setBackgroundResource(R.drawable.cell_shape_head);
		label0.setText("Profile");
		label0.setTextColor(Color.BLACK);
		label0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label0.setPadding(4, 4, 4, 4);
		tr_head.addView(label0); // add the column to the table row here

		TextView label1 = new TextView(this);
		label1.setId(21);
		label1.setBackgroundResource(R.drawable.cell_shape_head);
		label1.setText("Glass");
		label1.setTextColor(Color.BLACK);
		label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label1.setPadding(4, 4, 4, 4);
		tr_head.addView(label1); // add the column to the table row here

		TextView label2 = new TextView(this);
		label2.setId(22);
		label2.setBackgroundResource(R.drawable.cell_shape_head);
		label2.setText("GlassBead");
		label2.setTextColor(Color.BLACK);
		label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label2.setPadding(4, 4, 4, 4);
		tr_head.addView(label2); // add the column to the table row here

		TextView label3 = new TextView(this);
		label3.setId(23);
		label3.setBackgroundResource(R.drawable.cell_shape_head);// part of
		label3.setText("PU/Sillicon");																	// layout
		label3.setTextColor(Color.BLACK);
		label3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label3.setPadding(4, 4, 4, 4);
		tr_head.addView(label3); // add the column to the table row here

		TextView label4 = new TextView(this);
		label4.setId(24);
		label4.setBackgroundResource(R.drawable.cell_shape_head);// part of
		label4.setText("Handles");																	// layout
		label4.setTextColor(Color.BLACK);
		label4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label4.setPadding(4, 4, 4, 4);
		tr_head.addView(label4); // add the column to the table row here
		
		TextView label4a = new TextView(this);
		label4a.setId(24);
		label4a.setBackgroundResource(R.drawable.cell_shape_head);// part of
		label4a.setText("Mesh");																	// layout
		label4a.setTextColor(Color.BLACK);
		label4a.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label4a.setPadding(4, 4, 4, 4);
		tr_head.addView(label4a); // add the column to the table row here

		TextView label5 = new TextView(this);
		label5.setId(25);
		label5.setBackgroundResource(R.drawable.cell_shape_head);// part of
		label5.setText("Keys");																	// layout
		label5.setTextColor(Color.BLACK);
		label5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label5.setPadding(4, 4, 4, 4);
		tr_head.addView(label5); // add the column to the table row here

		TextView label6 = new TextView(this);
		label6.setId(26);
		label6.setBackgroundResource(R.drawable.cell_shape_head);// part of
																	// layout
		label6.setText("Handover");
		label6.setTextColor(Color.BLACK);
		label6.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
		label6.setPadding(4, 4, 4, 4);
		tr_head.addView(label6); // add the column to the table row here

		t1.addView(tr_head, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	////////////////////////////Table View////////////////////////////
	public void load_tbl() {
		// ws4.* columns follow the positional INSERT order used in GetStages: 0 stage4_id, 4-10
		// profile, glass, bead, PU, handles, keys and window handover dates, 11-12 handover
		// persons, 13 mesh. Columns 14 and 15 are the joined drawing_ref and quote_ref.
		Cursor c=db.rawQuery("SELECT ws4.*,ws1.drawing_ref,ws1.quote_ref FROM winda_stage_4 ws4 "
				+ "LEFT OUTER JOIN winda_stage_1 ws1 ON ws4.stage1_id=ws1.stage1_id "
				+ "where ws4.project_no=?", new String[]{String.valueOf(pid)});
		// moveToNext from the cursor's start position visits every row; the count check only skips
		// the loop when the query is empty.
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				// Everything except digits and dots is stripped from stage4_id, then parseInt
				// turns it into view ids, so the value must reduce to a plain integer, e.g. "S12"
				// becomes 12. A value that still holds a dot makes parseInt throw
				// NumberFormatException.
				pnl = c.getString(0).replaceAll("[^\\d.]", "");
				
				TableRow tr_data = new TableRow(this);
				tr_data.setId(Integer.parseInt(pnl));
				tr_data.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				TextView label0a = new TextView(this);
				label0a.setId(20);
				label0a.setBackgroundResource(R.drawable.cell_shape);
				// The D and Q cells show drawing_ref and quote_ref from the joined stage-1 row;
				// when the LEFT OUTER JOIN finds no match, both values are null.
				label0a.setText(c.getString(14));
				label0a.setTextColor(Color.BLACK);
				label0a.setPadding(4, 4, 4, 4);
				label0a.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				// The id carries the stage4 id, so the click listeners can read it back with
				// getId.
				label0a.setId(Integer.parseInt(pnl));
				tr_data.addView(label0a);
				
				TextView label0b = new TextView(this);
				label0b.setId(20);
				label0b.setBackgroundResource(R.drawable.cell_shape);
				label0b.setText(c.getString(15));
				label0b.setTextColor(Color.BLACK);
				label0b.setPadding(4, 4, 4, 4);
				label0b.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				label0b.setId(Integer.parseInt(pnl));
				tr_data.addView(label0b);
				
				TextView data0 = new TextView(this);
				// "0000-00-00" marks a step as not done: the cell shows "Pending" and gets a
				// listener. Any other value is reformatted via Utils and gets a different
				// background and no listener. The column must not be null, since equals is called
				// on it.
				if (c.getString(4).equals("0000-00-00")) {
					data0.setOnClickListener(clickdata0);
					data0.setBackgroundResource(R.drawable.cell_shape);
					data0.setText(lbl);
				} else {
					data0.setBackgroundResource(R.drawable.cell_shape_bg);
					data0.setText(Utils.parseDateToddMMyyyy(c.getString(4)));
				}
				data0.setId(Integer.parseInt(pnl));
				data0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data0.setTextColor(Color.BLACK);
				data0.setPadding(4, 4, 4, 4);
				tr_data.addView(data0);

				TextView data1 = new TextView(this);
				if (c.getString(5).equals("0000-00-00")) {
					data1.setOnClickListener(clickdata1);
					data1.setBackgroundResource(R.drawable.cell_shape);
					data1.setText(lbl);
				} else {
					data1.setBackgroundResource(R.drawable.cell_shape_bg);
					data1.setText(Utils.parseDateToddMMyyyy(c.getString(5)));
				}
				data1.setId(Integer.parseInt(pnl));
				data1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data1.setTextColor(Color.BLACK);
				data1.setPadding(4, 4, 4, 4);
				tr_data.addView(data1);
				
				TextView data2 = new TextView(this);
				if (c.getString(6).equals("0000-00-00")) {
					data2.setOnClickListener(clickdata2);
					data2.setBackgroundResource(R.drawable.cell_shape);
					data2.setText(lbl);
				} else {
					data2.setBackgroundResource(R.drawable.cell_shape_bg);
					data2.setText(Utils.parseDateToddMMyyyy(c.getString(6)));
				}
				data2.setId(Integer.parseInt(pnl));
				data2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data2.setTextColor(Color.BLACK);
				data2.setPadding(4, 4, 4, 4);
				tr_data.addView(data2);
				
				TextView data3 = new TextView(this);
				if (c.getString(7).equals("0000-00-00")) {
					data3.setOnClickListener(clickdata3);
					data3.setBackgroundResource(R.drawable.cell_shape);
					data3.setText(lbl);
				} else {
					data3.setBackgroundResource(R.drawable.cell_shape_bg);
					data3.setText(Utils.parseDateToddMMyyyy(c.getString(7)));
				}
				data3.setId(Integer.parseInt(pnl));
				data3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data3.setTextColor(Color.BLACK);
				data3.setPadding(4, 4, 4, 4);
				tr_data.addView(data3);
				
				TextView data4 = new TextView(this);
				if (c.getString(8).equals("0000-00-00")) {
					data4.setOnClickListener(clickdata4);
					data4.setBackgroundResource(R.drawable.cell_shape);
					data4.setText(lbl);
				} else {
					data4.setBackgroundResource(R.drawable.cell_shape_bg);
					data4.setText(Utils.parseDateToddMMyyyy(c.getString(8)));
				}
				data4.setId(Integer.parseInt(pnl));
				data4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data4.setTextColor(Color.BLACK);
				data4.setPadding(4, 4, 4, 4);
				tr_data.addView(data4);
				
				// Mesh comes from column 13 but sits sixth in the row, before keys and handover,
				// to match the header; its listener sends type 8.
				TextView data5 = new TextView(this);
				if (c.getString(13).equals("0000-00-00")) {
					data5.setOnClickListener(clickdata7);
					data5.setBackgroundResource(R.drawable.cell_shape);
					data5.setText(lbl);
				} else {
					data5.setBackgroundResource(R.drawable.cell_shape_bg);
					data5.setText(Utils.parseDateToddMMyyyy(c.getString(13)));
				}
				data5.setId(Integer.parseInt(pnl));
				data5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data5.setTextColor(Color.BLACK);
				data5.setPadding(4, 4, 4, 4);
				tr_data.addView(data5);
				
				// Keys handover, from column 9, sends type 6, which asks for a person's name.
				TextView data5a = new TextView(this);
				if (c.getString(9).equals("0000-00-00")) {
					data5a.setOnClickListener(clickdata5);
					data5a.setBackgroundResource(R.drawable.cell_shape);
					data5a.setText(lbl);
				} else {
					data5a.setBackgroundResource(R.drawable.cell_shape_bg);
					data5a.setText(Utils.parseDateToddMMyyyy(c.getString(9)));
				}
				data5a.setId(Integer.parseInt(pnl));
				data5a.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data5a.setTextColor(Color.BLACK);
				data5a.setPadding(4, 4, 4, 4);
				tr_data.addView(data5a);
				
				// Window handover, from column 10, sends type 7, which also asks for a name.
				TextView data6 = new TextView(this);
				if (c.getString(10).equals("0000-00-00")) {
					data6.setOnClickListener(clickdata6);
					data6.setBackgroundResource(R.drawable.cell_shape);
					data6.setText(lbl);
				} else {
					data6.setBackgroundResource(R.drawable.cell_shape_bg);
					data6.setText(Utils.parseDateToddMMyyyy(c.getString(10)));
				}
				data6.setId(Integer.parseInt(pnl));
				data6.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize); 
				data6.setTextColor(Color.BLACK);
				data6.setPadding(4, 4, 4, 4);
				tr_data.addView(data6);
				t1.addView(tr_data, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		c.close();
	}
	
	/////////////////////////Work Funnctionality///////////////////////
	private View.OnClickListener clickdata0 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "1");
		}
	};
	
	private View.OnClickListener clickdata1 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "2");
		}
	};
	
	private View.OnClickListener clickdata2 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "3");
		}
	};
	
	private View.OnClickListener clickdata3 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "4");
		}
	};
	
	private View.OnClickListener clickdata4 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "5");
		}
	};
	
	private View.OnClickListener clickdata5 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "6");
		}
	};
	
	private View.OnClickListener clickdata6 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "7");
		}
	};
	
	private View.OnClickListener clickdata7 = new View.OnClickListener() {
		public void onClick(View v) {
			dialogDetails(v.getId()+"", "8");
		}
	};


	////////////////////////////functionality///////////////////////////////
	/////////////////////Get Action////////////////////////////////////////
	private void GetStages(String geturl) {
		// The task captures geturl directly; execute is called with no arguments, so params is
		// never read.
		class HttpGetAsyncTask extends AsyncTask<String, Void,String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(FinalStage.this);
				dialog.setMessage("Loading Windows...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			@Override
			protected String doInBackground(String...params) {
				// The whole body is read line by line into one string, and the line breaks between
				// lines are dropped.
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
				// On any network failure "" is returned, which makes the JSONObject constructor
				// throw in onPostExecute before any table is cleared, so load_tbl shows the rows
				// already stored.
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}					
				try {
					jsonObj = new JSONObject(result);
					// All four stage tables are emptied for every project, not only this one, and
					// refilled from the reply. Each statement runs on its own, so a JSONException
					// partway through leaves the earlier deletes and inserts in place.
					db.execSQL("DELETE FROM winda_stage_1");
					db.execSQL("DELETE FROM winda_stage_2");
					db.execSQL("DELETE FROM winda_stage_3");
					db.execSQL("DELETE FROM winda_stage_4");
					
					// The inserts are positional: values must follow each table's column order,
					// with 19, 14, 10 and 12 placeholders. getString throws on a missing key,
					// which stops all later inserts.
					JSONArray Data2 = jsonObj.getJSONArray("stage1");
					int elen = Data2.length();
					for (int j = 0; j < elen; j++) {
						JSONObject jsonObject2 = Data2.getJSONObject(j);
						db.execSQL("INSERT INTO winda_stage_1 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
								jsonObject2.getString("stage1_id"),
								jsonObject2.getString("project_no"),
								jsonObject2.getString("order_id"),
								jsonObject2.getString("cordinator_id"),
								jsonObject2.getString("drawing_ref"),
								jsonObject2.getString("quote_ref"),
								jsonObject2.getString("width"),
								jsonObject2.getString("height"),
								jsonObject2.getString("style_code"),
								jsonObject2.getString("shape"),
								jsonObject2.getString("no_of_units"),
								jsonObject2.getString("date"),
								jsonObject2.getString("time"),
								jsonObject2.getString("status"),
								jsonObject2.getString("profile_dispatch"),
								jsonObject2.getString("glass_dispatch"),
								jsonObject2.getString("profile_disp_date"),
								jsonObject2.getString("glass_disp_date"),
								jsonObject2.getString("floor")});
					}

					// stage1 and stage4, the only tables load_tbl reads, are written before stage2
					// and stage3, so a failure in the later arrays still leaves the displayed data
					// complete.
					JSONArray Data5 = jsonObj.getJSONArray("stage4");
					elen = Data5.length();
					for (int l = 0; l < elen; l++) {
						JSONObject jsonObject4 = Data5.getJSONObject(l);
						db.execSQL("INSERT INTO winda_stage_4 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
								jsonObject4.getString("stage4_id"),
								jsonObject4.getString("stage1_id"),
								jsonObject4.getString("project_no"),
								jsonObject4.getString("order_id"),
								jsonObject4.getString("profile_installed"),
								jsonObject4.getString("glass_installed"),
								jsonObject4.getString("glass_bead_installed"),
								jsonObject4.getString("pu_sillicon"),
								jsonObject4.getString("handles_locks"),
								jsonObject4.getString("keys_handover"),
								jsonObject4.getString("window_handover"),
								jsonObject4.getString("keys_handover_person"),
								jsonObject4.getString("windows_handover_person"),
								jsonObject4.getString("mesh")});
					}
					
					JSONArray Data3 = jsonObj.getJSONArray("stage2");
					elen = Data3.length();
					for (int k = 0; k < elen; k++) {
						JSONObject jsonObject3 = Data3.getJSONObject(k);
						db.execSQL("INSERT INTO winda_stage_2 VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{
								jsonObject3.getString("stage2_id"),
								jsonObject3.getString("stage1_id"),
								jsonObject3.getString("project_no"),
								jsonObject3.getString("order_id"),
								jsonObject3.getString("target_date_get_size"),
								jsonObject3.getString("challenge_opening"),
								jsonObject3.getString("final_size_received_date"),
								jsonObject3.getString("remarks"),
								jsonObject3.getString("date"),
								jsonObject3.getString("time")});
					}
					
					JSONArray Data4 = jsonObj.getJSONArray("stage3");
					elen = Data4.length();
					for (int l = 0; l < elen; l++) {
						JSONObject jsonObject4 = Data4.getJSONObject(l);
						db.execSQL("INSERT INTO winda_stage_3 VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
								jsonObject4.getString("stage3_id"),
								jsonObject4.getString("stage1_id"),
								jsonObject4.getString("project_number"),
								jsonObject4.getString("order_id"),
								jsonObject4.getString("tentative_profile_disp_date"),
								jsonObject4.getString("glass_processor_name"),
								jsonObject4.getString("tentative_glass_disp_date"),
								jsonObject4.getString("profile_disp_date"),
								jsonObject4.getString("glass_disp_date"),
								jsonObject4.getString("status"),
								jsonObject4.getString("date"),
								jsonObject4.getString("time")});
					}
				} catch (JSONException e) {e.printStackTrace();}
				// This call sits outside the try, so the table is drawn whether or not parsing
				// succeeded.
				load_tbl();
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}
	
	@SuppressLint("InflateParams")
	private void dialogDetails(final String stgid,final String typ) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.prompts, null);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		
		builderSingle.setTitle("Update Now:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
		if (typ.equals("6") || typ.equals("7")) {
			builderSingle.setView(promptsView);
		} else {
			arrayAdapter.add("No");
		}
		// The negative button is the one that sends the update. For example, stgid "12" with typ
		// "3" gives finalurl + "12/3", and typ "6" with the name "a b" gives finalurl +
		// "12/6/a%20b", because Uri.encode escapes the space.
		builderSingle.setNegativeButton("Proceed",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (typ.equals("6") || typ.equals("7")) {
						// An empty name sets an error on the field and sends nothing. The dialog
						// is closed by now, so a Toast tells it too.
						if ( userInput.getText().toString().equals("") ) {
							userInput.setError("Enter Name");
							Toast.makeText(getApplicationContext(), "Enter Name", Toast.LENGTH_SHORT).show();
						} else {
							PostAndProceed(finalurl + stgid + "/"+ typ + "/" + Uri.encode(userInput.getText().toString()));
						}
				} else {
					PostAndProceed(finalurl + stgid + "/"+ typ);
				}
			}
		});
		// Choosing the list item sends nothing; only "Proceed" posts the update.
		builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				if (strName.equals("Yes")) {
				}
			}
		});
		builderSingle.show();
	}
	
	private void PostAndProceed(final String url) {
		// This uses the same download steps as GetStages; the url is captured, so the argument
		// passed to execute is not read.
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(FinalStage.this);
				dialog.setMessage("Posting...");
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
				// On a network error an empty string is returned, and the screen stays and says
				// so.
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}	
				// Once the server answers "1", restarting with the same intent keeps the id, oid
				// and tp extras, so onCreate fetches and rebuilds the table with the updated date.
				if (result.equals("1")) {
					finish();
					startActivity(getIntent());
				} else {
					Toast.makeText(getApplicationContext(), "Not Updated!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(url);
	}
	
	////////////////////Header/////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_details opens AllDetails with the project id and oid, but tp is not passed on.
		// Every item, this one included, then goes on to the superclass handler.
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This item has id FILTER_ID, order 1 and an empty title. Its action view is the client
		// label tv, always shown in the bar, ahead of the items inflated from R.menu.details.
		MenuItem item0 = menu.add(Menu.NONE, FILTER_ID, 1, "");
		item0.setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getMenuInflater().inflate(R.menu.details, menu);
		return true;
	}
}
