/*
 * Lists, newest project first, the enquiries stored in the local winda_enquiry cache for one user.
 * onCreate builds one map per cursor row, binds the maps to list_layout2 through a SimpleAdapter,
 * and keeps them in the enquiries field. The click listener reads that same field, so a row's
 * position maps straight to its map.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The enquiries a user posted (pid "user_id_user_type"); a click opens PostDetails. */
public class UserEnquies extends Activity {
	SQLiteDatabase db;
	String pid;
	/**
	 * Row order matches the adapter's, which is what makes enquiries.get(position) valid in the
	 * click listener.
	 */
	List<HashMap<String, String>> enquiries = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_user_enquies);
		setActionBar("User Enquiries");
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		// The launching Intent must carry pid; only the part before the first underscore is kept,
		// so "12_3" queries user_id 12.
		pid = getIntent().getExtras().getString("pid").split("[_]")[0];
		// The sort is on project_number, descending, so the newest enquiries come first.
		Cursor c = db.rawQuery("SELECT * FROM winda_enquiry where user_id=? order by project_number DESC", new String[]{pid});
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			// Column 0 fills two keys: upper-cased as the visible title, and unchanged as
			// content_id, the id PostDetails receives. Column 1 is the site name and column 5 the
			// mobile number.
			hm.put("uname", c.getString(0).toUpperCase(Locale.getDefault()));
			hm.put("cname", c.getString(1));
			hm.put("mobile", c.getString(5));
			hm.put("content_id", c.getString(0));
			enquiries.add(hm);
		}
		String[] from = {"uname", "cname", "mobile", "content_id"};
		int[] to = {R.id.u_title, R.id.u_type, R.id.u_mobile, R.id.content_id};
		ListView mylist = (ListView) findViewById(R.id.u_enquiries);
		mylist.setAdapter(new SimpleAdapter(this, enquiries, R.layout.list_layout2, from, to));
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserEnquies.this, PostDetails.class);
				intent.putExtra("id", enquiries.get(position).get("content_id"));
				// vw "1" marks an opening from this list; Search sends "2" instead.
				intent.putExtra("vw", "1");
				intent.putExtra("site_name", enquiries.get(position).get("cname"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Gives the screen an up arrow, the app's title-bar colour and the given heading.
	 */
	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}
}
