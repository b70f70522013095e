/*
 * An Android screen for adding site enquiries and browsing enquiries and post-enquiries, backed by
 * a local SQLite database named lumanisystems. onCreate fills the role spinners from cached user
 * and lookup rows and builds the tabs. Online, it then has GetEnquries refresh every cache from
 * the server; that task's onPostExecute rewrites the tables and fills both lists. Offline, it
 * lists only the cached enquiries. send packs the form into the shared data JSON and either posts
 * it through StoreEnquiry or queues it in winda_temp and restarts the screen. Text typed into the
 * autocomplete fields is kept as a search history in a preferences file. The menu offers a refresh
 * and an Excel export of the joined enquiry tables.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddEnquiry extends Activity implements View.OnTouchListener {
	/**
	 * ProgressDialog shared by both network tasks. Each onPreExecute replaces it with a new one,
	 * and each onPostExecute dismisses whichever one is current at that moment.
	 */
	ProgressDialog dialog;
	/**
	 * Parsed reply from the latest GetEnquries run. Its arrays are read one after another to
	 * refill the local tables.
	 */
	JSONObject jsonObj;
	/**
	 * Free-text fields that take suggestions from the search history. All of them get the same
	 * adapter in setAutoCompleteSource, and onTouch reads their texts back into the history.
	 */
	AutoCompleteTextView edit2, edit3, edit4a, edit6, edit7, edit9, edit11, edit12, edit13, edit14, edit16;
	/**
	 * Spinners. edit21 to edit25a list users as "id_name" strings, and send transmits only the id
	 * part.
	 */
	Spinner edit4, edit10, edit21, edit22, edit23, edit24, edit25, edit25a;
	EditText edit8, edit15, edit5, edit18, edit19, edit26, edit27, edit28, edit29, edit32, edit34;
	Spinner edit30, edit31,  edit33;
	String storeenquiry, get_enquiries;
	/**
	 * One JSON object reused across send calls. put overwrites each key, so a second send replaces
	 * the earlier values rather than adding to them.
	 */
	JSONObject data = new JSONObject();
	/**
	 * Rows for the enquiries list, each map keyed by uname, cname, mobile and content_id to match
	 * the SimpleAdapter built in getEnquiries.
	 */
	List<HashMap<String, String>> enquiries = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Rows for the post-enquiries list, built in getPostEnquiries with the extra status and
	 * order_id keys.
	 */
	List<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
	/**
	 * tab holds the index of the tab to open, passed as a string in the launching intent.
	 * todaydate is the day-month-year string built in onCreate and used in export file names.
	 */
	String tab,dr="1",todaydate;
	SQLiteDatabase db;
	/**
	 * Dialog id passed to showDialog when edit32 gains focus, and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111; 
	/**
	 * year, month and day hold the date shown in edit32. month is zero-based, as Calendar and
	 * DatePicker give it, so every display adds one.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Preferences file named by PREFS_NAME. This class stores only the search history set in it.
	 */
	private SharedPreferences settings;
	public static final String PREFS_NAME = "PingBusPrefs";
	public static final String PREFS_SEARCH_HISTORY = "SearchHistory";
	/**
	 * Distinct strings typed into the autocomplete fields. The set is loaded in onCreate, grown by
	 * addSearchInput and written back by savePrefs.
	 */
	private Set<String> history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_add_enquiry);
		// Opens or creates the private database. Every cursor and insert in this class goes
		// through this one handle.
		db = openOrCreateDatabase("lumanisystems",Context.MODE_PRIVATE, null);
		setActionBar("Enquiries");
		// The launching intent must carry a "tab" extra holding an integer string, because tabHost
		// parses it to choose the starting tab.
		Bundle b = getIntent().getExtras();
		tab = b.getString("tab");
		// Touching the form's container copies the autocomplete texts into the history through
		// onTouch.
		LinearLayout l = (LinearLayout) findViewById(R.id.newod_enq);
		l.setOnTouchListener(this);
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		edit2 = (AutoCompleteTextView)findViewById(R.id.edit2_enq);
		edit3 = (AutoCompleteTextView)findViewById(R.id.edit3_enq);
		edit4 = (Spinner)findViewById(R.id.edit4_enq);
		edit4a = (AutoCompleteTextView)findViewById(R.id.edit4a_enq);
		edit5 = (EditText)findViewById(R.id.edit5_enq);
		edit6 = (AutoCompleteTextView)findViewById(R.id.edit6_enq);
		edit7 = (AutoCompleteTextView)findViewById(R.id.edit7_enq);
		edit8 = (EditText)findViewById(R.id.edit8_enq);
		edit9 = (AutoCompleteTextView)findViewById(R.id.edit9_enq);
		edit10 = (Spinner)findViewById(R.id.edit10_enq);
		edit11 = (AutoCompleteTextView)findViewById(R.id.edit11_enq);
		edit12 = (AutoCompleteTextView)findViewById(R.id.edit12_enq);
		edit13 = (AutoCompleteTextView)findViewById(R.id.edit13_enq);
		edit14 = (AutoCompleteTextView)findViewById(R.id.edit14_enq);
		edit15 = (EditText)findViewById(R.id.edit15_enq);
		edit16 = (AutoCompleteTextView)findViewById(R.id.edit16_enq);
		edit18 = (EditText)findViewById(R.id.edit18_enq);
		edit19 = (EditText)findViewById(R.id.edit19_enq);
		edit21 = (Spinner)findViewById(R.id.edit21_enq);
		edit22 = (Spinner)findViewById(R.id.edit22_enq);
		edit23 = (Spinner)findViewById(R.id.edit23_enq);
		edit24 = (Spinner)findViewById(R.id.edit24_enq);
		edit25 = (Spinner)findViewById(R.id.edit25_enq);
		edit25a = (Spinner)findViewById(R.id.edit25a_enq);
		edit26 = (EditText)findViewById(R.id.edit26_enq);
		edit27 = (EditText)findViewById(R.id.edit27_enq);
		edit28 = (EditText)findViewById(R.id.edit28_enq);
		edit29 = (EditText)findViewById(R.id.edit29_enq);
		edit30 = (Spinner)findViewById(R.id.edit30_enq);
		edit31 = (Spinner)findViewById(R.id.edit31_enq);
		edit32 = (EditText)findViewById(R.id.edit32_enq);
		edit33 = (Spinner)findViewById(R.id.edit33_enq);
		edit34 = (EditText)findViewById(R.id.edit34_enq);
		storeenquiry = getResources().getString(R.string.store_enquiry);
		get_enquiries = getResources().getString(R.string.get_enquiries);
		// One adapter per spinner. Each is filled from the database below and then given a
		// placeholder entry.
		final ArrayAdapter<String> adpt1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt6 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt7 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		final ArrayAdapter<String> adpt8 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1);
		adpt1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpt8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		edit21.setAdapter(adpt1);
		edit22.setAdapter(adpt2);
		edit23.setAdapter(adpt3);
		edit24.setAdapter(adpt4);
		edit25.setAdapter(adpt5);
		edit25a.setAdapter(adpt6);
		edit30.setAdapter(adpt7);
		edit31.setAdapter(adpt8);
		// Each user query fills one spinner with "first column_second column" strings, for
		// user_type 8 to 13 in turn. For example, a row holding 42 and ABC becomes "42_ABC", which
		// send later splits back to "42".
		String query = "SELECT * FROM winda_users where user_type="+8;
		Cursor ca = db.rawQuery(query, null);		
		while (ca.moveToNext()) {
			adpt1.add(ca.getString(0)+"_"+ca.getString(1));
		}
		ca.close();
		String query2 = "SELECT * FROM winda_users where user_type="+9;
		Cursor ca2 = db.rawQuery(query2, null);		
		while (ca2.moveToNext()) {
			adpt2.add(ca2.getString(0)+"_"+ca2.getString(1));
		}
		ca2.close();
		String query3 = "SELECT * FROM winda_users where user_type="+10;
		Cursor ca3 = db.rawQuery(query3, null);		
		while (ca3.moveToNext()) {
			adpt3.add(ca3.getString(0)+"_"+ca3.getString(1));
		}
		ca3.close();
		String query4 = "SELECT * FROM winda_users where user_type="+11;
		Cursor ca4 = db.rawQuery(query4, null);		
		while (ca4.moveToNext()) {
			adpt4.add(ca4.getString(0)+"_"+ca4.getString(1));
		}
		ca4.close();
		String query5 = "SELECT * FROM winda_users where user_type="+12;
		Cursor ca5 = db.rawQuery(query5, null);		
		while (ca5.moveToNext()) {
			adpt5.add(ca5.getString(0)+"_"+ca5.getString(1));
		}
		ca5.close();
		// The dealer spinner gets its placeholder before its users, so "No Dealer" sits at the
		// top. The other five role spinners get theirs after their users, at the bottom.
		adpt6.add("No Dealer");
		String query6 = "SELECT * FROM winda_users where user_type="+13;
		Cursor ca6 = db.rawQuery(query6, null);		
		while (ca6.moveToNext()) {
			adpt6.add(ca6.getString(0)+"_"+ca6.getString(1));
		}
		ca6.close();
		// Lookup rows of type 1 and type 2 feed the two colour spinners with their second column,
		// the name that GetEnquries inserts there. These reads run before the refresh further
		// down, so they show the rows from the previous sync.
		String query7 = "SELECT * FROM winda_others where type=1";
		Cursor ca7 = db.rawQuery(query7, null);		
		while (ca7.moveToNext()) {
			adpt7.add(ca7.getString(1));
		}
		ca7.close();
		String query8 = "SELECT * FROM winda_others where type=2";
		Cursor ca8 = db.rawQuery(query8, null);		
		while (ca8.moveToNext()) {
			adpt8.add(ca8.getString(1));
		}
		ca8.close();
		// Placeholders contain no underscore, so send transmits the whole text; for example, md
		// goes out as "No MD.".
		adpt1.add("No MD.");
		adpt2.add("No Sales Head");
		adpt3.add("No ASM");
		adpt4.add("No Sales Manager");
		adpt5.add("No STE");
		adpt1.notifyDataSetChanged();
		adpt2.notifyDataSetChanged();
		adpt3.notifyDataSetChanged();
		adpt4.notifyDataSetChanged();
		adpt5.notifyDataSetChanged();
		adpt6.notifyDataSetChanged();
		adpt7.notifyDataSetChanged();
		adpt8.notifyDataSetChanged();	
		// The logged-in user's type picks the one role spinner to preselect. The entry is found by
		// rebuilding "user_id_username" from the default preferences. Types outside 8 to 13 leave
		// every spinner at its first entry.
		String itm = AddEnquiry.getDefaults("user_type", getApplicationContext());
		switch (itm){
			case "8":	
					edit21.setSelection(adpt1.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));				
				break;
			case "9":
					edit22.setSelection(adpt2.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));
				break;
			case "10":
				edit23.setSelection(adpt3.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));
				break;
			case "11":
				edit24.setSelection(adpt4.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));
				break;
			case "12":
				edit25.setSelection(adpt5.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));
				break;
			case "13":
				edit25a.setSelection(adpt6.getPosition(AddEnquiry.getDefaults("user_id", getApplicationContext())+"_"+AddEnquiry.getDefaults("username", getApplicationContext())));
				break;
		}
		// The target date starts at today. Because month is zero-based, index 0 is shown as 1.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		todaydate = day+"-"+(month + 1)+"-"+year;
		edit32.setText(new StringBuilder().append(day).append("-")
				.append((month + 1)).append("-").append(year));
		// Focus on the date field opens the picker built by onCreateDialog.
		edit32.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					showDialog(DATE_PICKER_ID);
			}
		});
		tabHost();
		// Offline, only cached enquiries of type '0' are listed and the post-enquiries list stays
		// empty. Online, the URL is built as base/user_id/user_type, and the task refills every
		// cache before building both lists.
		if (!cd.isConnectingToInternet()) {
			getEnquiries();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		}else{
			GetEnquries(get_enquiries+"/"+AddEnquiry.getDefaults("user_id", getApplicationContext())+"/"+AddEnquiry.getDefaults("user_type", getApplicationContext()));
		}
		// The history comes from the PREFS_NAME file, not from the default preferences that
		// getDefaults reads.
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		history = settings.getStringSet(PREFS_SEARCH_HISTORY, new HashSet<String>());
		setAutoCompleteSource();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each autocomplete text, empty ones included, joins the history if it is new, and the set
		// is saved at once. Returning true marks the touch as consumed.
		addSearchInput(edit4a.getText().toString());
		addSearchInput(edit7.getText().toString());
		addSearchInput(edit2.getText().toString());
		addSearchInput(edit3.getText().toString());
		addSearchInput(edit6.getText().toString());
		addSearchInput(edit11.getText().toString());
		addSearchInput(edit12.getText().toString());
		addSearchInput(edit13.getText().toString());
		addSearchInput(edit14.getText().toString());
		addSearchInput(edit9.getText().toString());
		addSearchInput(edit16.getText().toString());
		savePrefs();
        return true;
	} 
	
	private void setAutoCompleteSource() {
		// A single adapter over a snapshot array of the history is shared by all eleven
		// autocomplete fields. Later history changes reach them only when this method runs again.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history.toArray(new String[history.size()]));
		edit4a.setAdapter(adapter);
		edit7.setAdapter(adapter);
		edit7.setAdapter(adapter);
		edit2.setAdapter(adapter);
		edit3.setAdapter(adapter);
		edit6.setAdapter(adapter);
		edit11.setAdapter(adapter);
		edit12.setAdapter(adapter);
		edit13.setAdapter(adapter);
		edit14.setAdapter(adapter);
		edit9.setAdapter(adapter);
		edit16.setAdapter(adapter);
	}

	private void addSearchInput(String input) {
		// Set membership keeps duplicates out, and the adapters are rebuilt only when the history
		// actually grows.
		if (!history.contains(input)) {
			history.add(input);
			setAutoCompleteSource();
		}
	}

	private void savePrefs() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// On commit, SharedPreferences applies clear before the puts whatever the call order, so
		// the file ends up holding only the history set.
		editor.putStringSet(PREFS_SEARCH_HISTORY, history);
		editor.clear();
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	@Override
	protected void onPause() {
		// Written again on pause so the stored set matches history when the screen leaves the
		// foreground.
		savePrefs();
		super.onPause();
	}
		
	/**
	 * Takes a View so it can serve as a click handler; the view itself is not read.
	 */
	public void send(View v){	

		// Each role entry is split on "_" and only its first part is sent; for example, "42_ABC"
		// gives "42". A placeholder such as "No STE" has no underscore and is sent whole.
		String[] itm1 = edit21.getSelectedItem().toString().split("[_]");
		String[] itm2 = edit22.getSelectedItem().toString().split("[_]");
		String[] itm3 = edit23.getSelectedItem().toString().split("[_]");
		String[] itm4 = edit24.getSelectedItem().toString().split("[_]");
		String[] itm5 = edit25.getSelectedItem().toString().split("[_]");
		String[] itm6 = edit25a.getSelectedItem().toString().split("[_]");
		// The keys are the field names the server sends back for winda_enquiry rows. The two
		// colour spinners may be empty when no lookup rows were cached, so they fall back to an
		// empty string.
		try {
			data.put("user_id", AddEnquiry.getDefaults("user_id", getApplicationContext()));
			data.put("user_type", AddEnquiry.getDefaults("user_type", getApplicationContext()));
			data.put("site_name", edit2.getText().toString());
			data.put("site_address", edit3.getText().toString());
			data.put("site_city", edit4a.getText().toString());
			data.put("site_state", edit4.getSelectedItem().toString());
			data.put("client_name", edit5.getText().toString());
			data.put("client_mobile", edit6.getText().toString());
			data.put("client_email", edit7.getText().toString());
			data.put("client_present_address", edit8.getText().toString());
			data.put("city", edit9.getText().toString());
			data.put("state", edit10.getSelectedItem().toString());
			data.put("architect_name", edit11.getText().toString());
			data.put("architect_email", edit12.getText().toString());
			data.put("architect_mobile", edit13.getText().toString());
			data.put("site_engineer_name", edit14.getText().toString());
			data.put("site_engineer_mobile", edit15.getText().toString());
			data.put("site_engineer_email", edit16.getText().toString());
			data.put("client_site_engineer", edit18.getText().toString());
			data.put("client_site_engineer_mobile", edit19.getText().toString());
			data.put("md", itm1[0]);
			data.put("sales_head", itm2[0]);
			data.put("asm", itm3[0]);
			data.put("sales_manager", itm4[0]);
			data.put("ste", itm5[0]);
			data.put("dealer", itm6[0]);
			data.put("ref_by_name", edit26.getText().toString());
			data.put("ref_by_mobile", edit27.getText().toString());
			data.put("ref_by_email", edit28.getText().toString());
			data.put("windows", edit29.getText().toString());
			data.put("color_of_profile", edit30.getSelectedItem() == null ? "" : edit30.getSelectedItem().toString());
			data.put("color_of_hardware", edit31.getSelectedItem() == null ? "" : edit31.getSelectedItem().toString());
			data.put("target_date_order_closed", edit32.getText().toString());
			data.put("drawing_recipt", edit33.getSelectedItem().toString());
			data.put("approx_value_of_profile", edit34.getText().toString());					
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		// Online, the JSON is sent with every space turned into an underscore, values included;
		// for example, a site name "Green Park" arrives as "Green_Park".
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			StoreEnquiry(storeenquiry, data.toString().replace(" ", "_"));
		} else {
			Toast.makeText(getApplicationContext(), "No Network Connection! Enquiry Saved Locally", Toast.LENGTH_SHORT).show();
					// Offline, the same underscored JSON is queued in winda_temp under the site
					// name followed by the user id; for example, "Tower" and "42" give "Tower42".
					// The screen then restarts with its original intent, so it reopens on the same
					// tab.
					db.execSQL("INSERT INTO winda_temp (sitename,data)VALUES(?,?)", new Object[]{edit2.getText().toString()+AddEnquiry.getDefaults("user_id", getApplicationContext()), data.toString().replace(" ", "_")});
					finish();
					startActivity(getIntent());
		}
	}
	
	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// The bar colour comes from R.color.titlebackgroundcolor, and both the home icon and the
		// up affordance are shown.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	/**
	 * Rebuilds the TabHost from the views declared in the layout. The i-th view in the tab widget
	 * becomes the indicator for the i-th child of the content frame, and its tag becomes the tab
	 * tag.
	 */
	public void tabHost() {
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		TabWidget tabWidget = tabs.getTabWidget();
		FrameLayout tabContent = tabs.getTabContentView();
		// The declared tab views are captured before removeAllViews detaches them. Every content
		// child is then hidden, so only the tab TabHost selects is shown.
		TextView tabWidgetTextViews[] = new TextView[tabWidget.getTabCount()];
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			tabWidgetTextViews[i] = (TextView) tabWidget.getChildTabViewAt(i);
		}
		tabWidget.removeAllViews();
		for (int i = 0; i < tabContent.getChildCount(); i++) {
			tabContent.getChildAt(i).setVisibility(View.GONE);
		}

		for (int i = 0; i < tabWidgetTextViews.length; i++) {
			final TextView tabWidgetTextView = tabWidgetTextViews[i];
			final View tabContentView = tabContent.getChildAt(i);
			TabHost.TabSpec spec = tabs.newTabSpec((String) tabWidgetTextView.getTag());
			// The factory returns the existing child, so TabHost shows the laid-out view rather
			// than inflating a new one.
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return tabContentView;
				}
			});

			// A tab view without a background gets a text-only indicator. Otherwise its background
			// is passed on as the indicator drawable.
			if (tabWidgetTextView.getBackground() == null) {
				spec.setIndicator(tabWidgetTextView.getText());
			} else {
				spec.setIndicator(tabWidgetTextView.getText(),
						tabWidgetTextView.getBackground());
			}

			tabs.addTab(spec);
			// Runs once per added tab. TabHost ignores an index beyond the tabs added so far, so
			// for "2" only the pass after the third tab exists takes effect.
			tabs.setCurrentTab(Integer.parseInt(tab));
		}
	}
	
	/**
	 * Lists cached enquiries of type '0', highest project number first, and links each row to
	 * PostDetails. With no rows, the list view is left untouched.
	 */
	public void getEnquiries() {
		String query = "SELECT * FROM winda_enquiry where type='0' order by project_number DESC";
		Cursor c = db.rawQuery(query, null);
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				HashMap<String, String> hm = new HashMap<>();
				// Column 0 fills both the upper-cased title and content_id. Columns 1 and 5 give
				// the second line and the mobile text.
				hm.put("uname", c.getString(0).toUpperCase(Locale.getDefault()));
				hm.put("cname", c.getString(1));
				hm.put("mobile", c.getString(5));
				hm.put("content_id", c.getString(0));
				enquiries.add(hm);
			}
			String[] from = {
					"uname", "cname", "mobile", "content_id" };
			int[] to = { R.id.u_title, R.id.u_type,
					R.id.u_mobile, R.id.content_id, };
			// SimpleAdapter pairs from[i] with to[i], so each key lands in the view at the same
			// position in list_layout2.
			SimpleAdapter adapter = new SimpleAdapter(
					AddEnquiry.this, enquiries,
					R.layout.list_layout2, from, to);
			ListView mylist = (ListView) findViewById(R.id.w_enquiries);
			mylist.setAdapter(null);
			adapter.notifyDataSetChanged();
			mylist.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView lv = (ListView) parent;
					// The row view is found by subtracting the first visible position, because a
					// ListView holds children only for visible rows. The project number is read
					// back from that row. PostDetails then opens with vw "1", and this screen
					// finishes.
					TextView projectView = (TextView) parent.getChildAt(
							position - lv.getFirstVisiblePosition()).findViewById(
							R.id.content_id);
					TextView siteView = (TextView) parent.getChildAt(
							position - lv.getFirstVisiblePosition()).findViewById(
							R.id.u_title);

					String projectNumber = projectView.getText().toString();
					String siteName = siteView.getText().toString();
					Intent intent = new Intent(AddEnquiry.this,
							PostDetails.class);
					intent.putExtra("id", projectNumber);
					intent.putExtra("vw", "1");
					intent.putExtra("site_name", siteName);
					startActivity(intent);
					finish();
				}
			});
			
		}
		c.close();
	}
	
	// Async Http Get request
		private void GetEnquries(final String geturl) {
			// Downloads the full sync payload for this user on a background thread, then replaces
			// the local tables with it on the UI thread.
			class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new ProgressDialog(AddEnquiry.this);
					dialog.setMessage("Loading Enquiries...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				
				@Override
				protected String doInBackground(String... params) {
					// Reads the whole body line by line, dropping line breaks. A protocol or I/O
					// failure returns "", which the JSON parse rejects.
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(geturl);
					try {
						HttpResponse httpResponse = httpClient
								.execute(httpGet);
						InputStream inputStream = httpResponse.getEntity()
								.getContent();
						InputStreamReader inputStreamReader = new InputStreamReader(
								inputStream);
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String bufferedStrChunk = null;
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk);
						}
						bufferedReader.close();
						return stringBuilder.toString();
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
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						// An empty or non-JSON result (doInBackground returns "" on any I/O error)
						// makes the JSONObject constructor throw and leaves the caches as they
						// were.
						jsonObj = new JSONObject(result);
						// All seven caches are emptied before any insert. The arrays are then read
						// in the order postenq, enquiries, stage2, stage1, stage3, stage4, others.
						// A missing array or key throws out of the sequence, leaving that table
						// and all later ones partly filled or empty. The users table is not
						// touched by the sync.
						db.execSQL("DELETE FROM winda_enquiry");
						db.execSQL("DELETE FROM winda_others");
						db.execSQL("DELETE FROM winda_post_enquiries");
						db.execSQL("DELETE FROM winda_stage_1");
						db.execSQL("DELETE FROM winda_stage_2");
						db.execSQL("DELETE FROM winda_stage_3");
						db.execSQL("DELETE FROM winda_stage_4");
						JSONArray Data2 = jsonObj.getJSONArray("postenq");
							int elen = Data2.length();
							for (int j = 0; j < elen; j++) {
								JSONObject jsonObject2 = Data2
										.getJSONObject(j);
								// No column list, so the 33 values must follow the table's column
								// order. getPostEnquiries relies on that order, reading status at
								// 16, date at 17, time at 18 and site_name at 19.
								db.execSQL("INSERT INTO winda_post_enquiries VALUES("
										+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
										jsonObject2.getString("order_id"),
										jsonObject2.getString("project_number"),
										jsonObject2.getString("user_id"),
										jsonObject2.getString("profile_color"),
										jsonObject2.getString("hardware_color"),
										jsonObject2.getString("profile_value"),
										jsonObject2.getString("glass_value"),
										jsonObject2.getString("installation_value"),
										jsonObject2.getString("mesh_value"),
										jsonObject2.getString("other_access"),
										jsonObject2.getString("vat"),
										jsonObject2.getString("freight"),
										jsonObject2.getString("windows_count"),
										jsonObject2.getString("advance"),
										jsonObject2.getString("cheque"),
										jsonObject2.getString("bank_name"),
										jsonObject2.getString("status"),
										jsonObject2.getString("date"),
										jsonObject2.getString("time"),
										jsonObject2.getString("site_name"),
										jsonObject2.getString("stage"),
										jsonObject2.getString("cordinator"),
										jsonObject2.getString("site_supervisor"),
										jsonObject2.getString("estimator"),
										jsonObject2.getString("sr_cordinator"),
										jsonObject2.getString("production_manager"),
										jsonObject2.getString("installation_manager"),
										jsonObject2.getString("site_supervisor2"),
										jsonObject2.getString("payment"),
										jsonObject2.getString("approx_date_of_ready"),
										jsonObject2.getString("bathroom_glass"),
										jsonObject2.getString("dressing_glass"),
										jsonObject2.getString("quote_no")});
							}
						JSONArray Data = jsonObj.getJSONArray("enquiries");
							int plen = Data.length();
							for (int i = 0; i < plen; i++) {
								JSONObject jsonObject = Data
										.getJSONObject(i);
								// An explicit column list, so this insert does not depend on the
								// table's column order. type is stored as the server sends it, and
								// getEnquiries lists only rows whose type is '0'.
								db.execSQL("INSERT INTO winda_enquiry (project_number,site_name,site_address,site_city,site_state,client_name,client_mobile,client_email,client_present_address,city,state,architect_name,architect_email,architect_mobile,site_engineer_name,site_engineer_mobile,site_engineer_email,client_site_engineer,client_site_engineer_mobile,md,sales_head,asm,sales_manager,ste,dealer,ref_by_name,ref_by_mobile,ref_by_email,windows,color_of_profile,color_of_hardware,target_date_order_closed,drawing_recipt,approx_value_of_profile,user_id,date,time,type,remarks)VALUES("
										+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
										jsonObject.getString("project_number"),
										jsonObject.getString("site_name"),
										jsonObject.getString("site_address"),
										jsonObject.getString("site_city"),
										jsonObject.getString("site_state"),
										
										jsonObject.getString("client_name"),
										jsonObject.getString("client_mobile"),
										jsonObject.getString("client_email"),
										jsonObject.getString("client_present_address"),
										jsonObject.getString("city"),
										
										jsonObject.getString("state"),
										jsonObject.getString("architect_name"),
										jsonObject.getString("architect_email"),
										jsonObject.getString("architect_mobile"),
										jsonObject.getString("site_engineer_name"),
										jsonObject.getString("site_engineer_mobile"),
										jsonObject.getString("site_engineer_email"),
										jsonObject.getString("client_site_engineer"),
										jsonObject.getString("client_site_engineer_mobile"),
										jsonObject.getString("md"),
										
										jsonObject.getString("sales_head"),
										jsonObject.getString("asm"),
										jsonObject.getString("sales_manager"),
										jsonObject.getString("ste"),
										jsonObject.getString("dealer"),
										jsonObject.getString("ref_by_name"),
										jsonObject.getString("ref_by_mobile"),
										jsonObject.getString("ref_by_email"),
										jsonObject.getString("windows"),
										
										jsonObject.getString("color_of_profile"),
										jsonObject.getString("color_of_hardware"),
										jsonObject.getString("target_date_order_closed"),
										jsonObject.getString("drawing_recipt"),
										jsonObject.getString("approx_value_of_profile"),
										jsonObject.getString("user_id"),
										jsonObject.getString("date"),
										
										jsonObject.getString("time"),
										jsonObject.getString("type"),
										jsonObject.getString("remarks")});
							}
							JSONArray Data3 = jsonObj.getJSONArray("stage2");
							int elen2 = Data3.length();
							for (int k = 0; k < elen2; k++) {
								JSONObject jsonObject3 = Data3
										.getJSONObject(k);
								// Positional insert: ten values in the table's column order.
								db.execSQL("INSERT INTO winda_stage_2 VALUES(?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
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
							JSONArray Data5 = jsonObj.getJSONArray("stage1");
							int elen5 = Data5.length();
							for (int j = 0; j < elen5; j++) {
								JSONObject jsonObject2 = Data5.getJSONObject(j);
								// Positional insert: nineteen values in the table's column order.
								db.execSQL("INSERT INTO winda_stage_1 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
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
							JSONArray Data4 = jsonObj.getJSONArray("stage3");
							int elen3= Data4.length();
							for (int l = 0; l < elen3; l++) {
								JSONObject jsonObject4 = Data4.getJSONObject(l);
								// Positional insert: twelve values in the table's column order.
								db.execSQL("INSERT INTO winda_stage_3 VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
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
							JSONArray Data6 = jsonObj.getJSONArray("stage4");
							int elen6 = Data6.length();
							for (int l = 0; l < elen6; l++) {
								JSONObject jsonObject4 = Data6.getJSONObject(l);
								// Positional insert: fourteen values in the table's column order.
								db.execSQL("INSERT INTO winda_stage_4 VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
										new Object[]{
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
							JSONArray Data7 = jsonObj.getJSONArray("others");
								for (int i = 0; i < Data7.length(); i++) {
									JSONObject jsonObject = Data7
											.getJSONObject(i);
									// Lookup rows go in as id, name, type. onCreate reads column 1
									// of the type 1 and type 2 rows for the colour spinners on the
									// next start.
									db.execSQL("INSERT INTO winda_others VALUES(?,?,?)",
											new Object[]{
											jsonObject.getString("id"),
											jsonObject.getString("name"),
											jsonObject.getString("type")});
								}
																	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both lists are built whether or not the parse succeeded, so they show
					// whatever the tables hold at this point.
					getPostEnquiries();
					getEnquiries();
				}
			}
			// The task takes no parameters; the URL comes from the enclosing method's final
			// argument.
			HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
			httpGetAsyncTask.execute();
			}
	// Async Http Get request that sends the enquiry JSON in the URL
		private void StoreEnquiry(final String url, final String json) {
			class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new ProgressDialog(AddEnquiry.this);
					dialog.setMessage("Just a Moment...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					HttpClient httpClient = new DefaultHttpClient();
	                HttpGet httpGet = null;
					try {
						// URLEncoder turns characters that are unsafe in a URL into %XX escapes of
						// their UTF-8 bytes. Spaces were already replaced with underscores in
						// send.
						httpGet = new HttpGet(url + URLEncoder.encode(json, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						HttpResponse httpResponse = httpClient
								.execute(httpGet);
						InputStream inputStream = httpResponse.getEntity()
								.getContent();
						InputStreamReader inputStreamReader = new InputStreamReader(
								inputStream);
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String bufferedStrChunk = null;
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk);
						}
						bufferedReader.close();
						return stringBuilder.toString();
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
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The server answers "1" once the enquiry is stored: the screen restarts on the
					// first tab. Any other answer, "" on failure too, keeps the form as it is.
					if (result.equals("1")) {
						goviewenquiry();
					} else {
						Toast.makeText(getApplicationContext(), "Enquiry Not Saved!", Toast.LENGTH_SHORT).show();
					}
				}
			}
			HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
			// doInBackground ignores these two arguments and reads the captured url and json
			// instead.
			httpGetAsyncTask.execute(url, json);
		}
	// Reopens the enquiries screen on the first tab
		public  void goviewenquiry() {
			// Starting a fresh instance and finishing this one reruns onCreate, so an online start
			// fetches a new sync and opens tab 0.
			Intent lIntent = new Intent(this,AddEnquiry.class);
			lIntent.putExtra("tab", "0");
			startActivity(lIntent);
			finish();
		}	
		/**
		 * Reads a string from the default shared preferences, where user_id, user_type and
		 * username are read from. Returns null for a missing key.
		 */
		public static String getDefaults(String key, Context context) {
	        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        return preferences.getString(key, null);
	    }
		
		@SuppressWarnings("deprecation")
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dlg = null;
			switch (id) {
			case DATE_PICKER_ID:
				dlg = new DatePickerDialog(this,pickerListener, year, month, day);
				break;
			default:
			}
			return dlg;
		}

		/**
		 * Stores the picked date and shows it as day-month-year, raising the zero-based month by
		 * one; for example, month index 11 shows as 12.
		 */
		private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;
				edit32.setText(new StringBuilder().append(day).append("-")
						.append(month + 1).append("-").append(year));
			}
		};
		
		/**
		 * Lists every cached post-enquiry, highest project number first. Columns are read by
		 * position, following the layout of the positional insert in GetEnquries.
		 */
		public void getPostEnquiries() {
			String query = "SELECT * FROM winda_post_enquiries order by project_number DESC";
			Cursor c = db.rawQuery(query, null);
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					HashMap<String, String> hm = new HashMap<>();
					hm.put("uname", c.getString(19).toUpperCase(Locale.getDefault()));
					// Column 2 holds the posting user's id, turned into a name through gtUser. The
					// date and time in columns 17 and 18 are formatted through the Utils helpers.
					hm.put("cname", "Posted By: "+gtUser(c.getString(2)));
					hm.put("mobile",  Utils.parseDateToddMMyyyy(c.getString(17))+" "+Utils.ConvertTime(c.getString(18)));
					// Status codes without a case leave "status" unset and the status view
					// blank.
					switch(c.getString(16)){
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
					}
					hm.put("order_id", c.getString(0));
					hm.put("content_id", c.getString(1));
					posts.add(hm);
				}
				// Six keys go to six views by position. status and order_id use views that
				// getEnquiries leaves unset.
				String[] from = {"uname", "cname", "mobile", "content_id",  "status", "order_id"};
				int[] to = { R.id.u_title, R.id.u_type, R.id.u_mobile, R.id.content_id, R.id.u_status, R.id.order_id};
				SimpleAdapter adapter2 = new SimpleAdapter(AddEnquiry.this, posts, R.layout.list_layout2, from, to);
				ListView mylist2 = (ListView) findViewById(R.id.p_enquiries);
				mylist2.setAdapter(null);
				adapter2.notifyDataSetChanged();
				mylist2.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();

				mylist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ListView lv = (ListView) parent;
						// Uses the same visible-row lookup as getEnquiries. The project number and
						// order id go to PostDetails with vw "2", and this screen finishes.
						TextView projectView = (TextView) parent
								.getChildAt(
										position
												- lv.getFirstVisiblePosition())
								.findViewById(R.id.content_id);
						TextView orderView = (TextView) parent
								.getChildAt(
										position
												- lv.getFirstVisiblePosition())
								.findViewById(R.id.order_id);

						String projectNumber = projectView.getText().toString();
						String orderId = orderView.getText().toString();
						Intent intent = new Intent(AddEnquiry.this,
								PostDetails.class);
						intent.putExtra("id", projectNumber);
						intent.putExtra("oid", orderId);
						intent.putExtra("vw", "2");
						startActivity(intent);
						finish();
					}
				});
			}
			c.close();
		}
		/**
		 * Returns the second column of the first users row with this user_id, or "" when none
		 * matches. The id is bound as a query argument.
		 */
		public String gtUser(String uid){
			String query = "SELECT * FROM winda_users where user_id=?";
			Cursor c = db.rawQuery(query, new String[]{String.valueOf(uid)});
			String nm="";
			if(c.moveToFirst()){
				nm = c.getString(1);
			}
			c.close();
				return nm;			
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// Refresh restarts the screen only when online; offline it just shows a toast.
			case R.id.action_refresh:
					ConnectionDetector cd = new ConnectionDetector(
							getApplicationContext());
					Boolean isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						goviewenquiry();
					} else {
						Toast.makeText(getApplicationContext(), "No Network Connection!",
								Toast.LENGTH_SHORT).show();
					}
				break;
				// Export has no break, so it runs on into default, which only breaks.
				case R.id.action_excel:
					exportToExcel();
			default:
				break;
			}
			// Both menu ids end by passing the item to the superclass, whose result is returned.
			return super.onOptionsItemSelected(item);
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.refresh, menu);
			return true;
		}
		
		/**
		 * Creates a new Random on each call and returns a value from 0 to 99999.
		 */
		public static int rand() {
		    return new Random().nextInt(100000);
		}
		
		// Exports the enquiries to an Excel sheet in the lumani folder on external storage
		private void exportToExcel() {
			// The file name joins lumani_, a random code and todaydate; for example, code 4821
			// gives lumani_4821_<day>-<month>-<year>.xls. The code keeps several exports on the
			// same day apart.
			int code = rand();
			String fileName = "lumani_"+code+"_"+todaydate+".xls";
			WorkbookSettings wbSettings;
			WritableWorkbook workbook;
			File sdCard = Environment.getExternalStorageDirectory();
		    File directory = new File(sdCard.getAbsolutePath() + "/lumani");
		    // mkdirs creates the folder and any missing parents on the first export.
		    if (!directory.isDirectory()) {
		        directory.mkdirs();
		    }
		    File file = new File(directory, fileName);
			wbSettings = new WorkbookSettings();
			wbSettings.setLocale(new Locale("en", "EN"));
			// The left outer join keeps every enquiry, with null post-enquiry columns where no
			// post-enquiry shares its project number. An enquiry with several post-enquiries
			// yields one row for each.
			String query = "SELECT we.date,we.asm,we.sales_manager,we.dealer,we.architect_name,we.project_number,we.client_name,wpe.status,wpe.profile_value,wpe.approx_date_of_ready,wpe.date as advdate,wpe.advance,wpe.profile_color,wpe.hardware_color FROM winda_enquiry we LEFT OUTER JOIN winda_post_enquiries wpe ON wpe.project_number=we.project_number order by we.project_number ASC";
			Cursor c = db.rawQuery(query, null);
			try {
				workbook = Workbook.createWorkbook(file, wbSettings);
				WritableSheet sheet = workbook.createSheet("Enquiries", 0);
				try {
					// Row 0 holds 23 headers, columns 0 to 22, and data rows start at row 1.
					sheet.addCell(new Label(0, 0,"Day"));
					sheet.addCell(new Label(1, 0, "Month"));
					sheet.addCell(new Label(2, 0, "Year"));
					sheet.addCell(new Label(3, 0, "ASM"));
					sheet.addCell(new Label(4, 0, "SM"));
					sheet.addCell(new Label(5, 0, "Dealer"));
					sheet.addCell(new Label(6, 0, "Architect"));
					sheet.addCell(new Label(7, 0, "Project No."));
					sheet.addCell(new Label(8, 0, "Client Name"));
					sheet.addCell(new Label(9, 0, "Status of Project"));
					sheet.addCell(new Label(10, 0, "Profile MRP"));
					sheet.addCell(new Label(11, 0, "Discount"));
					sheet.addCell(new Label(12, 0, "Profile value after discount"));
					sheet.addCell(new Label(13, 0, "Action Required"));
					sheet.addCell(new Label(14, 0, "Target Closer Date"));
					sheet.addCell(new Label(15, 0, "Advance Date"));
					sheet.addCell(new Label(16, 0, "Advance Amount"));
					sheet.addCell(new Label(17, 0, "Verified"));
					sheet.addCell(new Label(18, 0, "Project/Retail"));
					sheet.addCell(new Label(19, 0, "Color of Profile"));
					sheet.addCell(new Label(20, 0, "Color of H/w"));
					sheet.addCell(new Label(21, 0, "Target Date Installation"));
					sheet.addCell(new Label(22, 0, "Order Post Date"));
					int i=1;
					while(c.moveToNext()){
						// The enquiry date is split on "-" and written in reverse part order, so a
						// year-month-day value fills Day from the third part and Year from the
						// first.
						String[] ar = c.getString(0).split("[-]");
						sheet.addCell(new Label(0,i, ar[2]));
						sheet.addCell(new Label(1,i, ar[1]));
						sheet.addCell(new Label(2,i, ar[0]));
						// ASM, SM and dealer ids are turned into names through gtUser. An id with
						// no user row, a placeholder text included, gives an empty cell.
						sheet.addCell(new Label(3,i, gtUser(c.getString(1))));
						sheet.addCell(new Label(4,i, gtUser(c.getString(2))));
						sheet.addCell(new Label(5,i, gtUser(c.getString(3))));
						sheet.addCell(new Label(6,i, c.getString(4)));
						sheet.addCell(new Label(7,i, c.getString(5)));
						sheet.addCell(new Label(8,i, c.getString(6)));
						// Status codes get a label with a level, and the levels do not follow code
						// order; for example, code 9 is Level-6 and code 5 is Level-7. A null
						// status, meaning no post-enquiry, leaves the cell unwritten.
						if(c.getString(7) != null){
							switch (Integer.parseInt(c.getString(7))){
							case 0:
									sheet.addCell(new Label(9,i, "Cordinator Level-1"));
									break;
							case 1:
									sheet.addCell(new Label(9,i, "Site Engineer Level-2"));
									break;
							case 2:
									sheet.addCell(new Label(9,i, "Estimator Level-3"));
									break;
							case 3:
									sheet.addCell(new Label(9,i, "Senior Cordinator Level-4"));
									break;
							case 4:
									sheet.addCell(new Label(9,i, "Production Manager Level-5"));
									break;
							case 5:
									sheet.addCell(new Label(9,i, "Senior Cordinator Level-7"));
									break;
							case 6:
									sheet.addCell(new Label(9,i, "Production Manager Level-8"));
									break;
							case 7:
									sheet.addCell(new Label(9,i, "Installation Manager Level-9"));
									break;
							case 8:
									sheet.addCell(new Label(9,i, "Site Engineer Level-10"));
									break;
							case 9:
									sheet.addCell(new Label(9,i, "Production Manager Level-6"));
									break;
							}
						}
						// A blank is written before each optional value, so the cell exists even
						// when the joined value is null.
						sheet.addCell(new Label(10,i, ""));
						if(c.getString(8) != null){
							sheet.addCell(new Label(10,i, c.getString(8)));
						} 
						// Columns 11, 12, 13 and 17 always stay blank, and column 18 always reads
						// "Project".
						sheet.addCell(new Label(11,i, ""));
						sheet.addCell(new Label(12,i, ""));
						sheet.addCell(new Label(13,i, ""));
						sheet.addCell(new Label(14,i, ""));
						if(c.getString(9) != null){
							sheet.addCell(new Label(14,i, Utils.parseDateToddMMyyyy(c.getString(9))));
						}
						sheet.addCell(new Label(15,i, ""));
						if(c.getString(10) != null){
							sheet.addCell(new Label(15,i, Utils.parseDateToddMMyyyy(c.getString(10))));
						}
						sheet.addCell(new Label(16,i, ""));
						if(c.getString(11) != null){
							sheet.addCell(new Label(16,i, c.getString(11)));
						}
						sheet.addCell(new Label(17,i, ""));
						sheet.addCell(new Label(18,i, "Project"));
						sheet.addCell(new Label(19,i, ""));
						if(c.getString(12) != null){
							sheet.addCell(new Label(19,i, c.getString(12)));
						}
						sheet.addCell(new Label(20,i, ""));
						if(c.getString(13) != null){
							sheet.addCell(new Label(20,i, c.getString(13)));
						}
						sheet.addCell(new Label(21,i, ""));
						// Target Date Installation starts from approx_date_of_ready in column 9,
						// reformatted and then passed through Utils.getPreviousDate.
						if(c.getString(9) != null){
							String formattedDate = Utils.parseDateToddMMyyyy2(c.getString(9));
							String prevdate = Utils.getPreviousDate(formattedDate);
							sheet.addCell(new Label(21,i, prevdate));
						}
						sheet.addCell(new Label(22,i, ""));
						if(c.getString(10) != null){
							sheet.addCell(new Label(22,i, Utils.parseDateToddMMyyyy(c.getString(10))));
						}
						i++;
						}
					c.close();
					Toast.makeText(getApplicationContext(), "Sheet Exported! Check in Lumani Folder", Toast.LENGTH_SHORT).show();
				} catch (RowsExceededException e) {
					e.printStackTrace();
				} catch (WriteException e) {
					e.printStackTrace();
				}
				// The workbook is written and closed after the row loop, even when a cell write
				// threw partway. An IOException from creating or writing the workbook goes to the
				// outer catch.
				workbook.write();
				try {
					workbook.close();
				} catch (WriteException e) {
					e.printStackTrace();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
}
