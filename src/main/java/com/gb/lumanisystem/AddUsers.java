package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/** Users: a form adding a user (tab "0") and the list of users (tab "1"); a click opens UserDetails. */
public class AddUsers extends Activity {
	EditText username, pwd, cpwd, email, mobile;
	Spinner utype;
	SQLiteDatabase db;
	String tab, store_user, checkurl, geturl;
	ProgressDialog dialog;
	JSONObject data = new JSONObject();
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
		tabHost();
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			Get(geturl, null, 0);
		} else {
			getUsers();
			Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
		}
	}

	// The checks of EditUser.send, with the password typed twice
	public void send(View v) {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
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
			Get(checkurl, data.toString(), 1);
		}
	}

	// 0: get_users answered, 1: check_user answered ("2" = email registered), 2: user stored
	void done(int step, String result) {
		if (step == 0) {
			try {
				jsonObj = new JSONObject(result);
				JSONArray Data = jsonObj.getJSONArray("users");
				db.execSQL("DELETE FROM winda_users");
				for (int i = 0; i < Data.length(); i++) {
					JSONObject jsonObject = Data.getJSONObject(i);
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
				data.put("fname", username.getText().toString().replace(" ", "_"));
				data.put("pwd", pwd.getText().toString());
				data.put("mobile", mobile.getText().toString());
				data.put("utype", utype.getSelectedItem().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Get(store_user, data.toString(), 2);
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
			hm.put("cname", Utils.utype(Integer.parseInt(c.getString(5))));
			hm.put("mobile", c.getString(4));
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
				finish();
			}
		});
	}
	// Async Http Get request: url, then the URL-encoded json when there is one; the answer goes to done(step, ...)
	private void Get(final String url, final String json, final int step) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(AddUsers.this);
				dialog.setMessage("Just a Moment...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet httpGet = new HttpGet(json == null ? url : url + URLEncoder.encode(json, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					InputStream inputStream = httpResponse.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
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
				done(step, result);
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	}

	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	// Tabs as AddEnquiry.tabHost builds them: each label of the layout's TabWidget opens the content child at its index
	public void tabHost() {
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		TabWidget tabWidget = tabs.getTabWidget();
		FrameLayout tabContent = tabs.getTabContentView();
		TextView tabWidgetTextViews[] = new TextView[tabWidget.getTabCount()];
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			tabWidgetTextViews[i] = (TextView) tabWidget.getChildTabViewAt(i);
		}
		tabWidget.removeAllViews();
		for (int i = 0; i < tabContent.getChildCount(); i++) {
			tabContent.getChildAt(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < tabWidgetTextViews.length; i++) {
			final View tabContentView = tabContent.getChildAt(i);
			TabHost.TabSpec spec = tabs.newTabSpec((String) tabWidgetTextViews[i].getTag());
			spec.setIndicator(tabWidgetTextViews[i].getText());
			spec.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return tabContentView;
				}
			});
			tabs.addTab(spec);
		}
		tabs.setCurrentTab(Integer.parseInt(tab));
	}
}
