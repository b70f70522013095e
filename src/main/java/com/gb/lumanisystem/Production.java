/*
 * Records production details for one window of an order. The "stgid" extra picks the mode: "0"
 * loads the project's windows from gtstage1 + pid into the spinner and keeps their ids in a
 * parallel list, while any other value hides the spinner and uses that id. send validates, builds
 * a JSON object, URL-encodes it onto addProduction and sends it through Send with post true. That
 * post's answer always leads to jump, which reopens FinalSize with id, oid and tp.
 */
package com.gb.lumanisystem;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Production details of one window (stage 3): glass processor name and the tentative profile and
 * glass dispatch dates. FinalSize passes the window's stage 1 id as "stgid"; PostEnquiries passes
 * the int 0, and the window is then chosen from the project's windows.
 */
public class Production extends Activity {
	JSONObject data = new JSONObject();
	JSONObject jsonObj;
	ProgressDialog dialog;
	String pid, oid, stgid, tp;
	String gtstage1, addProduction;
	EditText post_pro_edit1, post_pro_edit2, post_pro_edit3;
	Spinner post_pro_spn0;
	ArrayAdapter<String> adpt;
	/**
	 * Parallel to adpt: spinner entry i is window ids.get(i); Send's load branch fills both
	 * together.
	 */
	List<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_production);
		Bundle bundle = getIntent().getExtras();
		pid = bundle.getString("id");
		oid = bundle.getString("oid");
		// String.valueOf(Object) accepts either the int 0 or a String id; a missing key gives
		// "null", which takes the fixed-id branch.
		stgid = String.valueOf(bundle.get("stgid"));
		tp = bundle.getString("tp");
		setActionBar("Production");
		gtstage1 = getResources().getString(R.string.gtstage1);
		addProduction = getResources().getString(R.string.addProduction);
		post_pro_spn0 = (Spinner) findViewById(R.id.post_pro_spn0);
		post_pro_edit1 = (EditText) findViewById(R.id.post_pro_edit1);
		post_pro_edit2 = (EditText) findViewById(R.id.post_pro_edit2);
		post_pro_edit3 = (EditText) findViewById(R.id.post_pro_edit3);
		final Calendar c = Calendar.getInstance();
		// Dates are written d-M-yyyy, as PostEnquiry writes them.
		String today = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
		post_pro_edit2.setText(today);
		post_pro_edit3.setText(today);
		post_pro_edit2.setOnClickListener(pickDate);
		// Both fields share one listener; the clicked view v decides which field gets the chosen
		// date.
		post_pro_edit3.setOnClickListener(pickDate);
		adpt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1);
		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		post_pro_spn0.setAdapter(adpt);
		if (stgid.equals("0")) {
			// The window list is loaded only in this mode, without a network check first.
			Send(gtstage1 + pid, false);
		} else {
			post_pro_spn0.setVisibility(View.GONE);
		}
	}

	public void setActionBar(String heading) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebackgroundcolor)));
		actionBar.setTitle(heading);
		actionBar.show();
	}

	private View.OnClickListener pickDate = new View.OnClickListener() {
		public void onClick(final View v) {
			Calendar c = Calendar.getInstance();
			// The picker always opens on today, not on the date already in the field.
			new DatePickerDialog(Production.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					((EditText) v).setText(day + "-" + (month + 1) + "-" + year);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	public void send(View v) {
		if (post_pro_edit1.getText().toString().equals("")) {
			post_pro_edit1.setError("Please Enter Glass Processor Name");
		} else if (stgid.equals("0") && ids.isEmpty()) {
			Toast.makeText(getApplicationContext(), "No Windows!", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Read through this class's getDefaults; a missing key puts null.
				data.put("user_id", getDefaults("user_id", getApplicationContext()));
				data.put("user_type", getDefaults("user_type", getApplicationContext()));
				data.put("order_id", oid);
				data.put("project_number", pid);
				// The spinner position indexes ids, so the third window sends ids.get(2).
				data.put("stage1_id", stgid.equals("0") ? ids.get(post_pro_spn0.getSelectedItemPosition()) : stgid);
				data.put("glass_processor_name", post_pro_edit1.getText().toString());
				data.put("tentative_profile_disp_date", post_pro_edit2.getText().toString());
				data.put("tentative_glass_disp_date", post_pro_edit3.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			if (cd.isConnectingToInternet()) {
				try {
					// Spaces become "_" before URL-encoding, so "North Glass" is sent as
					// "North_Glass"; the encoded JSON is appended directly to addProduction.
					Send(addProduction + URLEncoder.encode(data.toString().replace(" ", "_"), "UTF-8"), true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "No Network Connection!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** GETs url; a post returns to FinalSize, a load fills the window list from its stage1 rows. */
	private void Send(final String url, final boolean post) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(Production.this);
				dialog.setMessage(post ? "Just a Moment..." : "Loading Windows...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Everything the server needs is already in url, so no body is passed.
				return Utils.get(url, null);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The answer to the post is not inspected; jump runs whatever the server returns.
				if (post) {
					jump();
					return;
				}
				try {
					jsonObj = new JSONObject(result);
					JSONArray Data2 = jsonObj.getJSONArray("stage1");
					for (int j = 0; j < Data2.length(); j++) {
						JSONObject jsonObject2 = Data2.getJSONObject(j);
						ids.add(jsonObject2.getString("stage1_id"));
						// Each stage1 row gives the window's id and a label "drawing_ref /
						// quote_ref".
						adpt.add(jsonObject2.getString("drawing_ref") + " / " + jsonObject2.getString("quote_ref"));
					}
					adpt.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The url argument is ignored by doInBackground, which uses the captured url.
		new HttpGetAsyncTask().execute(url);
	}

	public static String getDefaults(String key, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key was never stored.
		return preferences.getString(key, null);
	}

	public void jump() {
		Intent homeIntent = new Intent(this, FinalSize.class);
		homeIntent.putExtra("id", pid);
		homeIntent.putExtra("oid", oid);
		// tp is passed back unchanged from this screen's own extras.
		homeIntent.putExtra("tp", tp);
		startActivity(homeIntent);
		// Finishing means back from FinalSize does not return here.
		finish();
	}
}
