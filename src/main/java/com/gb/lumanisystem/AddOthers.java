/*
 * Keeps a list of named items, each of one type from the string array "others", cached in
 * winda_others. On start an online device fetches the items as step 0, and done replaces the table
 * before getOthers draws it; offline, the cache is drawn and a toast shown. send posts the name
 * and a 1-based type as step 1, and done then reopens this activity on tab "1" so the fresh list
 * is fetched and shown.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Master lists: a form adding an item of a type of array "others" (tab "0") and the list (tab "1"). */
public class AddOthers extends Activity implements Utils.Answer {
	EditText name;
	Spinner type;
	SQLiteDatabase db;
	/**
	 * Callers must start this activity with a "tab" extra; getExtras() returns null when no extras
	 * were put.
	 */
	String tab, addurl, geturl;
	JSONObject data = new JSONObject();
	List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_add_others);
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		setActionBar("Others");
		tab = getIntent().getExtras().getString("tab");
		name = (EditText) findViewById(R.id.edit1_others);
		type = (Spinner) findViewById(R.id.edit6_others);
		addurl = getResources().getString(R.string.addOthers);
		geturl = getResources().getString(R.string.gtOthers);
		Utils.tabHost(this, tab);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			Utils.request(this, geturl, null, 0);
		} else {
			getOthers();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		}
	}

	// The type is the place in array "others", from 1: 1 Profile Color ... 5 Challenge Opening
	public void send(View v) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (name.getText().toString().equals("")) {
			name.setError("Oops! Missing Name");
		} else if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				data.put("name", name.getText().toString());
				// The spinner position counts from 0, so the second entry is sent as "2";
				// getOthers subtracts 1 to map it back.
				data.put("type", String.valueOf(type.getSelectedItemPosition() + 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Utils.request(this, addurl, data.toString(), 1);
		}
	}

	// 0: get_others answered, 1: item stored (the screen restarts on the list)
	public void done(int step, String result) {
		if (step == 0) {
			try {
				// As in the complaints screen, a parse failure skips the DELETE and leaves the
				// cache as it was.
				JSONArray Data = new JSONObject(result).getJSONArray("others");
				db.execSQL("DELETE FROM winda_others");
				for (int i = 0; i < Data.length(); i++) {
					JSONObject jsonObject = Data.getJSONObject(i);
					// Column order id, name, type; getOthers reads name at 1 and type at 2.
					db.execSQL("INSERT INTO winda_others VALUES(?,?,?)", new Object[]{jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("type")});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getOthers();
		} else {
			Intent homeIntent = new Intent(this, AddOthers.class);
			// Reopening on tab "1" shows the list, which the new instance refetches with the added
			// item.
			homeIntent.putExtra("tab", "1");
			startActivity(homeIntent);
			finish();
		}
	}

	public void getOthers() {
		String[] types = getResources().getStringArray(R.array.others);
		// Groups rows by type, then sorts by name within each type.
		Cursor c = db.rawQuery("SELECT * FROM winda_others order by type, name", null);
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			hm.put("uname", c.getString(1));
			// A type of "3" shows types[2]; a type outside 1 to the array length throws
			// ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
			hm.put("cname", types[Integer.parseInt(c.getString(2)) - 1]);
			// Appended without clearing; each instance draws the list once.
			items.add(hm);
		}
		String[] from = {"uname", "cname"};
		int[] to = {R.id.u_title, R.id.u_type};
		((ListView) findViewById(R.id.w_others)).setAdapter(new SimpleAdapter(this, items, R.layout.list_layout2, from, to));
	}
	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
}
