/*
 * Lets a user file a complaint against a project number taken from the local winda_enquiry table,
 * and lists the complaints cached in winda_complain. When a network is up, onCreate fetches the
 * complaints as step 0, and done replaces the whole table with the server's rows before
 * getComplains draws it; offline, the cached rows are drawn at once. send posts the form as step
 * 1, and done then restarts the activity so the new instance fetches the list again. Every screen
 * below opens the same "lumanisystems" database, so they share its tables.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Complaints: a form posting a complaint on a cached project (tab 0) and the list (tab 1); a click opens ViewComplain. */
public class AddComplain extends Activity implements Utils.Answer {
	Spinner pnum;
	EditText complain;
	SQLiteDatabase db;
	/**
	 * tab is fixed at "0" here, while AddOthers and AddUsers read it from a "tab" extra.
	 */
	String tab = "0", addurl, geturl;
	/**
	 * One object is reused for every send; put overwrites the same four keys each time.
	 */
	JSONObject data = new JSONObject();
	/**
	 * Backs both the list adapter and the click handler. getComplains appends to it and never
	 * clears it; each instance calls getComplains once, from onCreate when offline or from done
	 * step 0.
	 */
	List<HashMap<String, String>> complains = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_add_complain);
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		setActionBar("Complaints");
		pnum = (Spinner) findViewById(R.id.cmp_pnum);
		complain = (EditText) findViewById(R.id.compain_txt);
		addurl = getResources().getString(R.string.add_complain);
		geturl = getResources().getString(R.string.get_complain);
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1);
		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fills the spinner with project numbers, highest first; an empty table leaves no selected
		// item, which send reports as "No Project Found!".
		Cursor c = db.rawQuery("SELECT project_number FROM winda_enquiry order by project_number DESC", null);
		while (c.moveToNext()) {
			adpt.add(c.getString(0));
		}
		pnum.setAdapter(adpt);
		Utils.tabHost(this, tab);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Online, the list is drawn later, in done step 0; offline, the cached rows are drawn now.
		if (cd.isConnectingToInternet()) {
			Utils.request(this, geturl, null, 0);
		} else {
			getComplains();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		}
	}

	public void send(View v) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (pnum.getSelectedItem() == null) {
			Toast.makeText(getApplicationContext(), "No Project Found!", Toast.LENGTH_SHORT).show();
		} else if (complain.getText().toString().equals("")) {
			complain.setError("Oops! Missing Complaint");
		} else if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				data.put("project_no", pnum.getSelectedItem().toString());
				data.put("complain", complain.getText().toString());
				// The poster's name and id come from the values Main.getDefaults has stored, not
				// from the form.
				data.put("user", Main.getDefaults("username", getApplicationContext()));
				data.put("user_id", Main.getDefaults("user_id", getApplicationContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Step 1 makes done restart the screen rather than reload the list in place.
			Utils.request(this, addurl, data.toString(), 1);
		}
	}

	// 0: get_complain answered, 1: complaint stored (the screen restarts)
	public void done(int step, String result) {
		if (step == 0) {
			try {
				// The answer must be an object with a "complain" array; if parsing fails here, the
				// catch skips the DELETE and the old cache is kept.
				JSONArray Data = new JSONObject(result).getJSONArray("complain");
				// Emptied first so the cache mirrors the server exactly; a bad row part-way
				// through leaves only the rows inserted before it.
				db.execSQL("DELETE FROM winda_complain");
				for (int i = 0; i < Data.length(); i++) {
					JSONObject jsonObject = Data.getJSONObject(i);
					// The six values go in table column order, and getComplains reads them back by
					// position 0 to 5.
					db.execSQL("INSERT INTO winda_complain VALUES(?,?,?,?,?,?)", new Object[]{jsonObject.getString("complain_id"), jsonObject.getString("project_no"), jsonObject.getString("complain"), jsonObject.getString("user"), jsonObject.getString("date"), jsonObject.getString("time")});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSONException, drawing whatever the table now holds.
			getComplains();
		} else {
			// The new instance runs onCreate again and fetches the list; finish drops this one
			// from the back stack.
			startActivity(new Intent(this, AddComplain.class));
			finish();
		}
	}

	public void getComplains() {
		// Sorts on the stored date and time text, newest first.
		Cursor c = db.rawQuery("SELECT * FROM winda_complain order by date DESC, time DESC", null);
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			hm.put("uname", c.getString(1).toUpperCase(Locale.getDefault()));
			hm.put("cname", c.getString(2));
			// Builds the footer line "Posted By: " + user + the date and time reformatted by the
			// Utils helpers.
			hm.put("mobile", "Posted By: " + c.getString(3) + " " + Utils.parseDateToddMMyyyy(c.getString(4)) + " " + Utils.ConvertTime(c.getString(5)));
			// Column 0, the complain id, goes into the row so the click can hand it to
			// ViewComplain.
			hm.put("content_id", c.getString(0));
			complains.add(hm);
		}
		String[] from = {"uname", "cname", "mobile", "content_id"};
		int[] to = {R.id.u_title, R.id.u_type, R.id.u_mobile, R.id.content_id};
		ListView mylist = (ListView) findViewById(R.id.s_complain);
		mylist.setAdapter(new SimpleAdapter(this, complains, R.layout.list_layout2, from, to));
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddComplain.this, ViewComplain.class);
				// position indexes complains directly, because the adapter was built on this same
				// list.
				intent.putExtra("pid", complains.get(position).get("content_id"));
				startActivity(intent);
				// Closing the list means back from ViewComplain does not return to this instance.
				finish();
			}
		});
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
