/*
 * Shows a project's windows in two tables and gets them by syncing three local stage tables from a
 * server response. onCreate reads the project id, order id and tp from the intent extras and opens
 * the local database. It then adds the header rows and starts a background GET whose JSON replaces
 * rows in winda_stage_2, winda_stage_1 and winda_stage_3 before load_tbl and load_tbl2 fill the
 * tables. Tapping a row opens a choice dialog. Its actions either start another screen with the
 * same extras or send a GET and restart this screen when the reply is "1".
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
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

public class FinalSize extends Activity implements OnClickListener {

	/**
	 * Opened in onCreate and shared by the sync task and both table loaders.
	 */
	SQLiteDatabase db;
	/**
	 * Holds the most recently parsed sync response.
	 */
	JSONObject jsonObj;
	JSONObject data = new JSONObject();
	String txt;
	/**
	 * pnl holds the digits-and-dots form of the current cursor row's first column. pid, oid and tp
	 * come from the starting intent's extras and are passed on to every screen this one opens.
	 */
	String pnl,pid,oid,tp;
	/**
	 * Base URLs read from string resources. Each is joined with path segments such as pid and a
	 * row id before a request.
	 */
	String gtstage1,updateWindow,allowDispatch;
	public int year;
	public int month;
	public int day;
	ScrollView sv1,sv2;
	EditText edit1_enq_post_size,edit2_enq_post_size,edit3_enq_post_size;
	Spinner edit4_enq_post_size;
	/**
	 * tv is the bold label holding the agreement quote number. onCreateOptionsMenu places it in
	 * the action bar.
	 */
	TextView tv,pnum_size_value,onum_size_value;
	/**
	 * Shared by all three request tasks. Each task replaces it in onPreExecute and dismisses
	 * whichever dialog the field holds in onPostExecute.
	 */
	ProgressDialog dialog;
	private static final int SUMMARY_ACTIVITY = 45;
	static final int DATE_PICKER_ID = 1111;
	/**
	 * t1 lists stage 1 rows picked by load_tbl, and t2 lists status 9 rows picked by load_tbl2.
	 */
	TableLayout t1,t2;
	/**
	 * Menu item id under which tv is shown as an action view.
	 */
	private static final int FILTER_ID = 0;
	/**
	 * Each loader adds one when its query returns rows. If it is still zero after both loaders
	 * run, onPostExecute leaves for the enquiries list.
	 */
	int checking = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_final_size);
		// The starting intent must carry extras, since getString is called on the bundle without a
		// check.
		Bundle extras = getIntent().getExtras();
		pid = extras.getString("id");
		oid = extras.getString("oid");
		tp = extras.getString("tp");
		setActionBar("Windows");
		db = openOrCreateDatabase("lumanisystems", MODE_PRIVATE, null);
		// Server URL prefixes. gtstage1 is used for the sync request, updateWindow for Post and
		// Proceed, and allowDispatch for the tp 3 action.
		gtstage1= getResources().getString(R.string.gtstage1);
		updateWindow = getResources().getString(R.string.updateWindow);
		allowDispatch = getResources().getString(R.string.allowDispatch);
		
		t1 = (TableLayout) findViewById(R.id.main_table);
		t2 = (TableLayout) findViewById(R.id.main_table2);
		
		sv1 = (ScrollView) findViewById(R.id.sv1_enq_post_size);
		sv2 = (ScrollView) findViewById(R.id.sv1_enq_post_size2);
		// Built here because onCreateOptionsMenu later attaches it to the action bar. The text is
		// set only if an enquiry row matches below.
		tv = new TextView(getApplicationContext());
		tv.setTextSize(20);
		tv.setPadding(5, 0, 15, 0);
		tv.setTypeface(null, Typeface.BOLD);	
		
		// Column 32 of the first enquiry row for this project supplies the quote number. With no
		// matching row the label stays empty.
		Cursor cz = db.rawQuery("SELECT * FROM winda_post_enquiries where project_number=?", new String[]{String.valueOf(pid)});
		if (cz.moveToFirst())
		{
			tv.setText("Agreement Quote No: " + cz.getString(32));
		}
		cz.close();

		// Headers are added now, so they stay above the data rows that load_tbl and load_tbl2
		// append once the sync finishes.
		headView(1);
		headView(2);
		
		// Example: with pid "57" and tp "2", the request URL is gtstage1 followed by "57/2".
		GetStages(gtstage1+pid+"/"+tp);

	}
	
	
	/**
	 * Builds one header row with seven shared columns in the same order the loaders read cursor
	 * columns. A t of 1 adds "Floor" and puts the row in t1, and any other t adds "Remarks" and
	 * puts it in t2.
	 */
	public void headView(int t){
		//Head Row
		final TableRow tr_head = new TableRow(this);
		tr_head.setId(10);
		tr_head.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));



		TextView label0 = new TextView(this);
		label0.setId(20);
		label0.setBackgroundResource(R.drawable.cell_shape_head);
		label0.setText("Drawing Ref");
		label0.setTextColor(Color.BLACK);		
		label0.setPadding(7, 7, 7, 7);
		tr_head.addView(label0);

		TextView label1 = new TextView(this);
		label1.setId(20);
		label1.setBackgroundResource(R.drawable.cell_shape_head);
		label1.setText("Quote Ref");
		label1.setTextColor(Color.BLACK);		
		label1.setPadding(7, 7, 7, 7);
		tr_head.addView(label1);

		TextView label2 = new TextView(this);
		label2.setId(22);
		label2.setBackgroundResource(R.drawable.cell_shape_head);
		label2.setText("Width");
		label2.setTextColor(Color.BLACK);
		label2.setPadding(7, 7, 7, 7);
		tr_head.addView(label2);

		TextView label3 = new TextView(this);
		label3.setId(23);
		label3.setBackgroundResource(R.drawable.cell_shape_head);
		label3.setText("Height");
		label3.setTextColor(Color.BLACK);
		label3.setPadding(7, 7, 7, 7);
		tr_head.addView(label3);

		TextView label4 = new TextView(this);
		label4.setId(24);
		label4.setBackgroundResource(R.drawable.cell_shape_head);
		label4.setText("Style");
		label4.setTextColor(Color.BLACK);
		label4.setPadding(7, 7, 7, 7);
		tr_head.addView(label4);

		TextView label5 = new TextView(this);
		label5.setId(25);
		label5.setBackgroundResource(R.drawable.cell_shape_head);
		label5.setText("Shape");
		label5.setTextColor(Color.BLACK);
		label5.setPadding(7, 7, 7, 7);
		tr_head.addView(label5);

		TextView label6 = new TextView(this);
		label6.setId(26);
		label6.setBackgroundResource(R.drawable.cell_shape_head);
		label6.setText("Units");
		label6.setTextColor(Color.BLACK);
		label6.setPadding(7, 7, 7, 7);
		tr_head.addView(label6);
		if(t==1){
			TextView label7a = new TextView(this);
			label7a.setId(27);
			label7a.setBackgroundResource(R.drawable.cell_shape_head);
			label7a.setText("Floor");
			label7a.setTextColor(Color.BLACK);
			label7a.setPadding(7, 7, 7, 7);
			tr_head.addView(label7a);

			t1.addView(tr_head, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));		}else{

						TextView label7 = new TextView(this);
						label7.setId(26);
						label7.setBackgroundResource(R.drawable.cell_shape_head);
						label7.setText("Remarks");
						label7.setTextColor(Color.BLACK);
						label7.setPadding(7, 7, 7, 7);
						tr_head.addView(label7);

						t2.addView(tr_head, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
					}
	}
	
	/**
	 * Fills t1 from winda_stage_1 for this project. By the insert order in the sync, columns 4 to
	 * 10 are drawing_ref, quote_ref, width, height, style_code, shape and no_of_units.
	 */
	public void load_tbl(){
		int cnt = 1;
		String q = "SELECT * FROM winda_stage_1 where project_no=?";
		// When tp is "1", only status 0 rows are listed. Every other tp lists all of the project's
		// stage 1 rows.
		if(tp.equals("1")){
			q = "SELECT * FROM winda_stage_1 where status=0 and project_no=?";
		}
		Cursor c = db.rawQuery(q, new String[]{String.valueOf(pid)});
		// checking counts tables that got rows, not rows. It rises by at most one here, however
		// many rows match.
		if(c.getCount()!=0){
			checking++;
		while (c.moveToNext()) 
		{
			// Strips stage1_id down to digits and dots, for example "ST12" becomes "12". The row
			// id is built from this value and later handed back as stgid, so parseInt needs it to
			// reduce to a plain integer.
			pnl = c.getString(0).replaceAll("[^\\d.]", "");
			//Data Rows
			final TableRow tr_data = new TableRow(this);
			// The click passes this row's id, which is the numeric stage1_id, to dialogDetails.
			tr_data.setOnClickListener(tablerowOnClickListener);
			tr_data.setId(Integer.parseInt(pnl));
			tr_data.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			TextView data0 = new TextView(this);
			data0.setId(201);
			data0.setBackgroundResource(R.drawable.cell_shape);
			data0.setText(c.getString(4));
			data0.setTextColor(Color.BLACK);
			data0.setPadding(7, 7, 7, 7);
			tr_data.addView(data0);
			
			TextView data1 = new TextView(this);
			data1.setId(201);
			data1.setBackgroundResource(R.drawable.cell_shape);
			data1.setText(c.getString(5));
			data1.setTextColor(Color.BLACK);
			data1.setPadding(7, 7, 7, 7);
			tr_data.addView(data1);

			TextView data2 = new TextView(this);
			// cnt offsets the cell ids per row. For example, the width cell gets 222 in the first
			// row and 223 in the second.
			data2.setId(cnt+221);
			data2.setBackgroundResource(R.drawable.cell_shape);
			data2.setText(c.getString(6));
			data2.setTextColor(Color.BLACK);
			data2.setPadding(7, 7, 7, 7);
			tr_data.addView(data2);

			TextView data3 = new TextView(this);
			data3.setId(cnt+231);
			data3.setBackgroundResource(R.drawable.cell_shape);
			data3.setText(c.getString(7));
			data3.setTextColor(Color.BLACK);
			data3.setPadding(7, 7, 7, 7);
			tr_data.addView(data3);

			TextView data4 = new TextView(this);
			data4.setId(cnt+241);
			data4.setBackgroundResource(R.drawable.cell_shape);
			data4.setText(c.getString(8));
			data4.setTextColor(Color.BLACK);
			data4.setPadding(7, 7, 7, 7);
			tr_data.addView(data4);
			
			TextView data5 = new TextView(this);
			data5.setId(cnt+251);
			data5.setBackgroundResource(R.drawable.cell_shape);
			data5.setText(c.getString(9));
			data5.setTextColor(Color.BLACK);
			data5.setPadding(7, 7, 7, 7);
			tr_data.addView(data5);

			TextView data6 = new TextView(this);
			data6.setId(cnt+261);
			data6.setBackgroundResource(R.drawable.cell_shape);
			data6.setText(c.getString(10));
			data6.setTextColor(Color.BLACK);
			data6.setPadding(7, 7, 7, 7);
			tr_data.addView(data6);
			
			TextView data7 = new TextView(this);
			data7.setId(cnt+271);
			data7.setBackgroundResource(R.drawable.cell_shape);
			// Index 18 is the floor value, the last of the 19 columns written by the sync insert.
			data7.setText(c.getString(18));
			data7.setTextColor(Color.BLACK);
			data7.setPadding(7, 7, 7, 7);
			tr_data.addView(data7);

			t1.addView(tr_data, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));					

			cnt++;

		}

	}
		c.close();
	}
	
	/**
	 * Fills t2 with stage 1 rows of status 9 for this project, each paired with any stage 2
	 * remarks. Since ws1.* yields columns 0 to 18, remarks is column 19.
	 */
	public void load_tbl2(){
		int cnt = 1;
		// With a LEFT OUTER JOIN, a stage 1 row without a stage 2 row still appears with a null
		// remarks value. A stage 1 row with several stage 2 rows appears once for each of them.
		Cursor c = db.rawQuery("SELECT ws1.*,ws2.remarks FROM winda_stage_1 ws1 LEFT OUTER JOIN winda_stage_2 ws2 ON ws1.stage1_id=ws2.stage1_id where ws1.status=9 and ws1.project_no=?", new String[]{String.valueOf(pid)});
		if(c.getCount()!=0){
			checking++;
		while (c.moveToNext()) 
		{
			pnl = c.getString(0).replaceAll("[^\\d.]", "");
			//Data Rows
			final TableRow tr_data = new TableRow(this);
			// These rows use the second listener, so their dialog offers edit and post actions
			// instead of the tp-driven add.
			tr_data.setOnClickListener(tablerowOnClickListener2);
			tr_data.setId(Integer.parseInt(pnl));
			tr_data.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

			TextView data0 = new TextView(this);
			data0.setId(201);
			data0.setBackgroundResource(R.drawable.cell_shape);
			data0.setText(c.getString(4));
			data0.setTextColor(Color.BLACK);
			data0.setPadding(7, 7, 7, 7);
			tr_data.addView(data0);
			
			TextView data1 = new TextView(this);
			data1.setId(201);
			data1.setBackgroundResource(R.drawable.cell_shape);
			data1.setText(c.getString(5));
			data1.setTextColor(Color.BLACK);
			data1.setPadding(7, 7, 7, 7);
			tr_data.addView(data1);

			TextView data2 = new TextView(this);
			data2.setId(cnt+221);
			data2.setBackgroundResource(R.drawable.cell_shape);
			data2.setText(c.getString(6));
			data2.setTextColor(Color.BLACK);
			data2.setPadding(7, 7, 7, 7);
			tr_data.addView(data2);

			TextView data3 = new TextView(this);
			data3.setId(cnt+231);
			data3.setBackgroundResource(R.drawable.cell_shape);
			data3.setText(c.getString(7));
			data3.setTextColor(Color.BLACK);
			data3.setPadding(7, 7, 7, 7);
			tr_data.addView(data3);

			TextView data4 = new TextView(this);
			data4.setId(cnt+241);
			data4.setBackgroundResource(R.drawable.cell_shape);
			data4.setText(c.getString(8));
			data4.setTextColor(Color.BLACK);
			data4.setPadding(7, 7, 7, 7);
			tr_data.addView(data4);
			
			TextView data5 = new TextView(this);
			data5.setId(cnt+251);
			data5.setBackgroundResource(R.drawable.cell_shape);
			data5.setText(c.getString(9));
			data5.setTextColor(Color.BLACK);
			data5.setPadding(7, 7, 7, 7);
			tr_data.addView(data5);

			TextView data6 = new TextView(this);
			data6.setId(cnt+261);
			data6.setBackgroundResource(R.drawable.cell_shape);
			data6.setText(c.getString(10));
			data6.setTextColor(Color.BLACK);
			data6.setPadding(7, 7, 7, 7);
			tr_data.addView(data6);
			
			TextView data7 = new TextView(this);
			data7.setId(cnt+271);
			data7.setBackgroundResource(R.drawable.cell_shape);
			data7.setText(c.getString(19));
			data7.setTextColor(Color.BLACK);
			data7.setPadding(7, 7, 7, 7);
			tr_data.addView(data7);

			t2.addView(tr_data, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			cnt++;

		}


	}
		c.close();
	}

	/**
	 * Sets the action bar's title, colour and up affordance. It is called from onCreate with
	 * "Windows".
	 */
	public void setActionBar(String heading)	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	/**
	 * Row taps go through the two row listeners below, not through this method.
	 */
	public void onClick(View v) {

	}

	private OnClickListener tablerowOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogDetails(String.valueOf(v.getId()));
		}
	};
	
	private OnClickListener tablerowOnClickListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogDetails2(String.valueOf(v.getId()));
		}
	};

	/**
	 * Fetches the project's stage data on a background thread, rewrites the local stage tables on
	 * the UI thread, and then builds both tables from the database.
	 */
	private void GetStages(final String geturl) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {   

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(FinalSize.this);
				dialog.setMessage("Loading Windows...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpGet httpGet = new HttpGet(geturl);
				HttpResponse httpResponse = null;
				BufferedReader bufferedReader;
				try {
					httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader); 
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null; 
					// readLine drops line breaks, so a multi-line JSON body is joined into one
					// string, which still parses.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				}

				catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				}
				// A network failure returns "". In onPostExecute the JSONObject constructor then
				// throws, no table is changed, and the tables load from the rows already stored.
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// "stage2" is read first. If it is missing, the exception comes before any
					// delete, and all three tables keep their old rows.
					jsonObj = new JSONObject(result);
					JSONArray Data3 = jsonObj.getJSONArray("stage2");
					// Only this project's stage 2 rows are removed. Other projects' rows stay.
					db.execSQL("DELETE FROM winda_stage_2 where project_no=?", new Object[]{pid});
					 int elen2 = Data3.length();
					for(int k=0;k<elen2;k++)

					{

						JSONObject jsonObject3 = Data3.getJSONObject(k);

					// The ten values are inserted by position, so their order must match the
					// table's column order. getString throws if any key is missing from an
					// element.
					db.execSQL("INSERT INTO winda_stage_2 VALUES(?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonObject3.getString("stage2_id"),jsonObject3.getString("stage1_id"),jsonObject3.getString("project_no"),jsonObject3.getString("order_id"),jsonObject3.getString("target_date_get_size"),jsonObject3.getString("challenge_opening"),jsonObject3.getString("final_size_received_date"),jsonObject3.getString("remarks"),jsonObject3.getString("date"),jsonObject3.getString("time")});

					}

					// winda_stage_1 is emptied before inserting. Stage 2 and stage 3 lose this
					// project's rows once their arrays are read. Because the delete comes after
					// the stage 2 loop, a parse error there leaves stage 1 as it was. A parse
					// error after this point leaves stage 1 partly filled.
					db.execSQL("DELETE FROM winda_stage_1");
					JSONArray Data2 = jsonObj.getJSONArray("stage1");
					 int elen = Data2.length();
					for(int j=0;j<elen;j++)

					{

						JSONObject jsonObject2 = Data2.getJSONObject(j);

					// The 19 values follow the table's column order, and load_tbl and load_tbl2
					// depend on it when they read indexes 4 to 10, 18 and 19.
					db.execSQL("INSERT INTO winda_stage_1 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonObject2.getString("stage1_id"),jsonObject2.getString("project_no"),jsonObject2.getString("order_id"),jsonObject2.getString("cordinator_id"),jsonObject2.getString("drawing_ref"),jsonObject2.getString("quote_ref"),jsonObject2.getString("width"),jsonObject2.getString("height"),jsonObject2.getString("style_code"),jsonObject2.getString("shape"),jsonObject2.getString("no_of_units"),jsonObject2.getString("date"),jsonObject2.getString("time"),jsonObject2.getString("status"),jsonObject2.getString("profile_dispatch"),jsonObject2.getString("glass_dispatch"),jsonObject2.getString("profile_disp_date"),jsonObject2.getString("glass_disp_date"),jsonObject2.getString("floor")});

					}

					JSONArray Data4 = jsonObj.getJSONArray("stage3");
					// This table's project column is project_number, unlike the project_no used by
					// the other two stage tables.
					db.execSQL("DELETE FROM winda_stage_3 where project_number=?", new Object[]{pid});
					 int elen3 = Data4.length();
					for(int l=0;l<elen3;l++)

					{

						JSONObject jsonObject4 = Data4.getJSONObject(l);

					db.execSQL("INSERT INTO winda_stage_3 VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonObject4.getString("stage3_id"),jsonObject4.getString("stage1_id"),jsonObject4.getString("project_number"),jsonObject4.getString("order_id"),jsonObject4.getString("tentative_profile_disp_date"),jsonObject4.getString("glass_processor_name"),jsonObject4.getString("tentative_glass_disp_date"),jsonObject4.getString("profile_disp_date"),jsonObject4.getString("glass_disp_date"),jsonObject4.getString("status"),jsonObject4.getString("date"),jsonObject4.getString("time")});

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the screen always shows what the
				// database holds at this point.
				load_tbl();
				load_tbl2();
				// Neither query found rows, so the user is sent to the enquiries list and this
				// screen finishes.
				if(checking==0){
					jump();
				}

			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}
	
	/**
	 * Choice dialog for a t1 row. "Add Details" does something different depending on tp.
	 */
	private void dialogDetails(final String stgid) {
		txt = "Choose One";
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select Options:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add("View Details");
		arrayAdapter.add("Add Details");
		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if (strName.equals("Add Details")){


					// tp 1 opens IssueSale with edt "1", tp 2 opens Production, tp 3 sends a GET,
					// and tp 4 opens FinalStage. Any other number does nothing, and a non-numeric
					// tp makes parseInt throw.
					switch (Integer.parseInt(tp)) {
					case 1:
						stage1(stgid,"1");
						break;

					case 2:
						stagep(stgid);
						break;

					case 3:
						// Example: with pid "57" and stgid "12", the URL is allowDispatch followed
						// by "4/57/12".
						Appoint(allowDispatch+"4/"+pid+"/"+stgid);
						break;

					case 4:
						stagelast(stgid);
						break;


					}
	
				}else if (strName.equals("View Details"))
				{
					vwdetails();
				}
				else
				{
					// With only the two items added above, one of the first two branches always
					// matches.
					dialog.dismiss();
				}
			}

		});
		builderSingle.show();
	}
	
	/**
	 * Choice dialog for a t2 row, with view, edit and post actions.
	 */
	private void dialogDetails2(final String stgid) {
		txt = "Choose One";
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Select Options:-");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add("View Details");
		arrayAdapter.add("Edit Details");
		arrayAdapter.add("Post and Proceed");
		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if (strName.equals("Post and Proceed")){
					// Example: with pid "57" and stgid "12", the URL is updateWindow followed by
					// "57/12".
					PostAndProceed(updateWindow+pid+"/"+stgid);
				}else if (strName.equals("Edit Details")){
					// Opens the same IssueSale screen as the tp 1 add path, but passes edt "2"
					// where that path passes "1".
					stage1(stgid,"2");
				} else if (strName.equals("View Details"))
				{
					vwdetails();
				}
				else
				{
					dialog.dismiss();
				}
			}

		});
		builderSingle.show();
	}
	
	
	/**
	 * Sends one GET to the given URL and treats a body of exactly "1" as success.
	 */
	private void Appoint(final String url) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {   

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(FinalSize.this);
				dialog.setMessage("Loading...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = null;
				BufferedReader bufferedReader;
				try {
					httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader); 
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null; 
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					// Because readLine drops line breaks, a body of "1" followed by a newline
					// still returns "1" and passes the check in onPostExecute.
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				}

				catch (IOException ioe) {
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
				// Once the server answers "1", this screen restarts with the same intent, so
				// onCreate fetches and rebuilds both tables again. Otherwise it stays and says so.
				if (result.equals("1")) {
					finish();
					startActivity(getIntent());
				} else {
					Toast.makeText(getApplicationContext(), "Not Updated!", Toast.LENGTH_SHORT).show();
				}
			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();

		// The URL argument is not read. doInBackground uses the captured url.
		httpGetAsyncTask.execute(url);
		
	}
	
	/**
	 * Same request flow as Appoint, used for the Post and Proceed action from t2 rows.
	 */
	private void PostAndProceed(final String url) {

		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {   

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				dialog = new ProgressDialog(FinalSize.this);
				dialog.setMessage("Posting...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = null;
				BufferedReader bufferedReader;
				try {
					httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					bufferedReader = new BufferedReader(inputStreamReader); 
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null; 
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					}
					bufferedReader.close();
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				}

				catch (IOException ioe) {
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
				// Restarting with getIntent() after a "1" keeps the id, oid and tp extras for the
				// reload. Otherwise the screen stays and says so.
				if (result.equals("1")) {
					finish();
					startActivity(getIntent());
				} else {
					// A failed request returns "", so a network error also ends in this toast.
					Toast.makeText(getApplicationContext(), "Not Posted!", Toast.LENGTH_SHORT).show();
				}
			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();

		httpGetAsyncTask.execute(url);
		
	}
	
	/**
	 * Passes the project, order, row and tp along with edt to IssueSale. finish() removes this
	 * screen from the back stack, so leaving IssueSale does not return here.
	 */
	public void stage1(String stgid,String edt) {
		Intent lIntent = new Intent(this, IssueSale.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("stgid", stgid);
		lIntent.putExtra("tp", tp);
		lIntent.putExtra("edt", edt);
		startActivity(lIntent);
		finish();

	}
	
	/**
	 * Opens Production for the chosen row with the same extras, except edt, and closes this
	 * screen.
	 */
	public void stagep(String stgid) {
		Intent lIntent = new Intent(this, Production.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("stgid", stgid);
		lIntent.putExtra("tp", tp);
		startActivity(lIntent);
		finish();

	}
	
	/**
	 * Opens FinalStage for the chosen row and closes this screen.
	 */
	public void stagelast(String stgid) {
		Intent lIntent = new Intent(this, FinalStage.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		lIntent.putExtra("stgid", stgid);
		lIntent.putExtra("tp", tp);
		startActivity(lIntent);
		finish();

	}
	
	/**
	 * Passes only the project and order ids, so AllDetails gets no row id. This screen is closed.
	 */
	public void vwdetails() {
		Intent lIntent = new Intent(this, AllDetails.class);
		lIntent.putExtra("id", pid);
		lIntent.putExtra("oid", oid);
		startActivity(lIntent);
		finish();

	}

	/**
	 * Returns the stored string, or null when the key has never been saved.
	 */
	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key, null);
	}
	
	/**
	 * Starts PostEnquiries with no extras and closes this screen.
	 */
	public void jump() {
		Intent homeIntent = new Intent(this, PostEnquiries.class);
		startActivity(homeIntent);
		finish();
	}

	

	/**
	 * Puts tv into the action bar as the view of the FILTER_ID item, so the quote number always
	 * shows. The details menu is then inflated beside it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each call to add() adds a new item to the options menu.
		// So menu.add() is often used in the onCreateOptionsMenu()
		// method to populate your menu with items.
		menu.add(Menu.NONE, FILTER_ID, 1, "").setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// inflate menu
		getMenuInflater().inflate(R.menu.details, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		

		case R.id.action_details:
			// Unlike vwdetails, this path does not call finish(), so back returns to this screen.
			Intent homeIntent2 = new Intent(this, AllDetails.class);
			homeIntent2.putExtra("id", pid);
			homeIntent2.putExtra("oid", oid);
			startActivity(homeIntent2);
			
			break;
		}
		// Super is called even after action_details is handled, and its result is returned for
		// every item.
		return super.onOptionsItemSelected(item);
	}
}
