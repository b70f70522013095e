/*
 * Manages user accounts cached in winda_users. Step 0 fetches all users and replaces the table
 * before getUsers draws it, or the cache is drawn when offline. Adding takes two requests: send
 * posts only the email to check_user as step 1, and done either flags the email as taken or adds
 * the remaining fields to the same data object and posts it to store_user as step 2. The step 2
 * answer reopens the activity on the list tab, where the new instance fetches the users again.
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
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Users: a form adding a user (tab "0") and the list of users (tab "1"); a click opens UserDetails. */
public class AddUsers extends Activity implements Utils.Answer {
	EditText username, pwd, cpwd, email, mobile;
	Spinner utype;
	SQLiteDatabase db;
	String tab, store_user, checkurl, geturl;
	/**
	 * Shared by send and done: the email put in send stays in the object and goes out again with
	 * the other fields to store_user.
	 */
	JSONObject data = new JSONObject();
	/**
	 * Holds the last parsed users response; only done step 0 uses it.
	 */
	JSONObject jsonObj;
	List<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_add_users);
		db = openOrCreateDatabase("lumanisystems", Context.MODE_PRIVATE, null);
		setActionBar("Users");
		tab = getIntent().getExtras().getString("tab");
		username = (EditText) findViewById(R.id.edit1);
		pwd = (EditText) findViewById(R.id.edit2);
		cpwd = (EditText) findViewById(R.id.edit3);
		email = (EditText) findViewById(R.id.edit4);
		mobile = (EditText) findViewById(R.id.edit5);
		utype = (Spinner) findViewById(R.id.edit6);
		store_user = getResources().getString(R.string.store_user);
		checkurl = getResources().getString(R.string.check_user);
		geturl = getResources().getString(R.string.get_users);
		Utils.tabHost(this, tab);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			Utils.request(this, geturl, null, 0);
		} else {
			getUsers();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		}
	}

	// The checks of EditUser.send, with the password typed twice
	public void send(View v) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// The network is checked first here, so an offline form shows a toast and no field errors.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		} else if (username.getText().toString().equals("")) {
			username.setError("Oops! Missing First Name");
		} else if (pwd.getText().toString().equals("")) {
			pwd.setError("Oops! Missing Password");
		} else if (!pwd.getText().toString().equals(cpwd.getText().toString())) {
			cpwd.setError("Oops! Password Not Matched");
		} else if (email.getText().toString().equals("")) {
			email.setError("Oops! Missing Email ID");
		} else if (!EditUser.isValidEmail(email.getText().toString())) {
			email.setError("Please Enter Valid Email");
		} else if (mobile.getText().toString().equals("")) {
			mobile.setError("Oops! Missing Mobile Number");
		} else {
			try {
				data.put("email", email.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the email is sent at this stage; the other fields are added in done once the
			// email is free.
			Utils.request(this, checkurl, data.toString(), 1);
		}
	}

	// 0: get_users answered, 1: check_user answered ("2" = email registered), 2: user stored
	public void done(int step, String result) {
		if (step == 0) {
			try {
				jsonObj = new JSONObject(result);
				JSONArray Data = jsonObj.getJSONArray("users");
				db.execSQL("DELETE FROM winda_users");
				for (int i = 0; i < Data.length(); i++) {
					JSONObject jsonObject = Data.getJSONObject(i);
					// Eight values in table order; getUsers reads user_id at 0, username at 1,
					// mobile at 4 and user_type at 5.
					db.execSQL("INSERT INTO winda_users VALUES(?,?,?,?,?,?,?,?)", new Object[]{jsonObject.getString("user_id"), jsonObject.getString("username"), jsonObject.getString("password"), jsonObject.getString("email"), jsonObject.getString("mobile"), jsonObject.getString("user_type"), jsonObject.getString("full_name"), jsonObject.getString("block")});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getUsers();
		} else if (step == 1 && result.equals("2")) {
			email.setError("Oops! This Email Already Registered");
		} else if (step == 1) {
			try {
				// Spaces become underscores, so "Ann Lee" is sent as "Ann_Lee"; Search relies on
				// the same rule.
				data.put("fname", username.getText().toString().replace(" ", "_"));
				data.put("pwd", pwd.getText().toString());
				data.put("mobile", mobile.getText().toString());
				// Sends the spinner's text label, not its position as AddOthers does.
				data.put("utype", utype.getSelectedItem().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Utils.request(this, store_user, data.toString(), 2);
		} else {
			Intent homeIntent = new Intent(this, AddUsers.class);
			homeIntent.putExtra("tab", "1");
			startActivity(homeIntent);
			finish();
		}
	}

	public void getUsers() {
		Cursor c = db.rawQuery("SELECT * FROM winda_users order by username", null);
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			hm.put("uname", c.getString(1).toUpperCase(Locale.getDefault()));
			// user_type is parsed as an int and mapped to a label by Utils.utype; non-numeric text
			// throws NumberFormatException.
			hm.put("cname", Utils.utype(Integer.parseInt(c.getString(5))));
			hm.put("mobile", c.getString(4));
			// Joins id and type with "_", e.g. "12_3", and passes it whole to UserDetails as
			// "pid".
			hm.put("content_id", c.getString(0) + "_" + c.getString(5));
			users.add(hm);
		}
		String[] from = {"uname", "cname", "mobile", "content_id"};
		int[] to = {R.id.u_title, R.id.u_type, R.id.u_mobile, R.id.content_id};
		ListView mylist = (ListView) findViewById(R.id.w_users);
		mylist.setAdapter(new SimpleAdapter(this, users, R.layout.list_layout2, from, to));
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AddUsers.this, UserDetails.class);
				intent.putExtra("pid", users.get(position).get("content_id"));
				startActivity(intent);
				// Finishing means back from UserDetails does not return to this list.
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
