/*
 * Searches the enquiries cached in the local tables. search matches the typed text against project
 * number, site name and client name, left-joins winda_post_enquiries to pick up an order id, and
 * rebuilds the list. A click opens PostDetails as a posted enquiry when an order exists.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** Searches the cached enquiries by project number, site name or client name. */
public class Search extends Activity {
	EditText edit2;
	SQLiteDatabase db;
	List<HashMap<String, String>> enquiries = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_search);
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		setActionBar("Search");
		edit2 = (EditText) findViewById(R.id.edit2_search);
	}

	public void search(View v) {
		// Spaces are stored as "_" (AddEnquiry.send), so the text is matched the same way.
		String txt = "%" + edit2.getText().toString().trim().replace(" ", "_") + "%";
		// The left join keeps enquiries with no order, whose order_id is null; an enquiry with
		// several order rows appears once per row.
		Cursor c = db.rawQuery("SELECT we.project_number,we.site_name,we.client_name,wpe.order_id FROM winda_enquiry we LEFT OUTER JOIN winda_post_enquiries wpe ON wpe.project_number=we.project_number where we.project_number LIKE ? OR we.site_name LIKE ? OR we.client_name LIKE ? order by we.project_number DESC", new String[]{txt, txt, txt});
		// Cleared so each search replaces the previous results; the adapter is rebuilt below.
		enquiries.clear();
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			// The upper-cased site name is both the row title and the site_name extra, so
			// PostDetails shows it upper-cased.
			hm.put("uname", c.getString(1).toUpperCase(Locale.getDefault()));
			hm.put("cname", c.getString(2));
			hm.put("mobile", c.getString(0));
			hm.put("content_id", c.getString(0));
			hm.put("order_id", c.getString(3));
			enquiries.add(hm);
		}
		c.close();
		if (enquiries.isEmpty()) {
			Toast.makeText(getApplicationContext(), "No Enquiry Found!", Toast.LENGTH_SHORT).show();
		}
		String[] from = {"uname", "cname", "mobile", "content_id", "order_id"};
		int[] to = {R.id.u_title, R.id.u_type, R.id.u_mobile, R.id.content_id, R.id.order_id};
		ListView mylist = (ListView) findViewById(R.id.s_enquiries);
		mylist.setAdapter(new SimpleAdapter(Search.this, enquiries, R.layout.list_layout2, from, to));
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> hm = enquiries.get(position);
				// An enquiry with an order opens as posted (vw "2"), as in AddEnquiry's lists.
				Intent intent = new Intent(Search.this, PostDetails.class);
				intent.putExtra("id", hm.get("content_id"));
				intent.putExtra("site_name", hm.get("uname"));
				// A null order id gives "1"; otherwise "2", which makes PostDetails add the order
				// tab.
				intent.putExtra("vw", hm.get("order_id") == null ? "1" : "2");
				intent.putExtra("oid", hm.get("order_id"));
				// Search is not finished, so back returns to the results.
				startActivity(intent);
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
