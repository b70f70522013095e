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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Master lists: a form adding an item of a type of array "others" (tab "0") and the list (tab "1"). */
public class AddOthers extends Activity {
	EditText name;
	Spinner type;
	SQLiteDatabase db;
	String tab, addurl, geturl;
	ProgressDialog dialog;
	JSONObject data = new JSONObject();
	List<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();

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
		tabHost();
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			Get(geturl, null, 0);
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
				data.put("type", String.valueOf(type.getSelectedItemPosition() + 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Get(addurl, data.toString(), 1);
		}
	}

	// 0: get_others answered, 1: item stored (the screen restarts on the list)
	void done(int step, String result) {
		if (step == 0) {
			try {
				JSONArray Data = new JSONObject(result).getJSONArray("others");
				db.execSQL("DELETE FROM winda_others");
				for (int i = 0; i < Data.length(); i++) {
					JSONObject jsonObject = Data.getJSONObject(i);
					db.execSQL("INSERT INTO winda_others VALUES(?,?,?)", new Object[]{jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("type")});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getOthers();
		} else {
			Intent homeIntent = new Intent(this, AddOthers.class);
			homeIntent.putExtra("tab", "1");
			startActivity(homeIntent);
			finish();
		}
	}

	public void getOthers() {
		String[] types = getResources().getStringArray(R.array.others);
		Cursor c = db.rawQuery("SELECT * FROM winda_others order by type, name", null);
		while (c.moveToNext()) {
			HashMap<String, String> hm = new HashMap<>();
			hm.put("uname", c.getString(1));
			hm.put("cname", types[Integer.parseInt(c.getString(2)) - 1]);
			users.add(hm);
		}
		String[] from = {"uname", "cname"};
		int[] to = {R.id.u_title, R.id.u_type};
		((ListView) findViewById(R.id.w_others)).setAdapter(new SimpleAdapter(this, users, R.layout.list_layout2, from, to));
	}
	// Async Http Get request: url, then the URL-encoded json when there is one; the answer goes to done(step, ...)
	private void Get(final String url, final String json, final int step) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(AddOthers.this);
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
