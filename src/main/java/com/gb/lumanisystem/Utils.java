package com.gb.lumanisystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

	// Server dates are yyyy-MM-dd: shown as dd-MM-yyyy.
	public static String parseDateToddMMyyyy(String time) {
		return convert(time, "yyyy-MM-dd", "dd-MM-yyyy");
	}

	// Server dates as d-M-yyyy, the form getPreviousDate reads.
	public static String parseDateToddMMyyyy2(String time) {
		return convert(time, "yyyy-MM-dd", "d-M-yyyy");
	}

	// HH:mm:ss as hh:mm a.
	public static String ConvertTime(String time) {
		return convert(time, "HH:mm:ss", "hh:mm a");
	}

	// The day before a d-M-yyyy date, in the same form.
	public static String getPreviousDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
		format.setLenient(false);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(date));
			cal.add(Calendar.DATE, -1);
			return format.format(cal.getTime());
		} catch (ParseException | NullPointerException e) {
			return date;
		}
	}

	// The name of a user_type, as EditUser lists them.
	public static String utype(int type) {
		String[] usrs = {"Adminstrator", "Cordinator", "Site_Engineer", "Estimator", "Senior_Cordinator", "Production_Manager", "Installation_Manager", "MD.", "Sales_Head", "ASM", "Sales_Manager", "STE", "Dealer", "Sales_Person"};
		return type >= 1 && type <= usrs.length ? usrs[type - 1] : "";
	}

	// What a screen does with the answer to its request number step ("" when the request failed).
	public interface Answer {
		void done(int step, String result);
	}

	// Requests url (and the URL-encoded json when there is one) behind a progress dialog; the answer goes to a.done(step, ...).
	public static <A extends Activity & Answer> void request(final A a, final String url, final String json, final int step) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(a);
				dialog.setMessage("Just a Moment...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				return Utils.get(url, json);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				a.done(step, result);
			}
		}
		new HttpGetAsyncTask().execute();
	}

	// A screen's HTTP GET: url, then the URL-encoded json when there is one; the answer, or "" when the request failed.
	public static String get(String url, String json) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(json == null ? url : url + URLEncoder.encode(json, "UTF-8")));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}
			bufferedReader.close();
			return stringBuilder.toString();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return "";
	}

	// Tabs as AddEnquiry.tabHost builds them: each label of the layout's TabWidget opens the content child at its index
	public static void tabHost(Activity a, String tab) {
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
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

	// Gives back the input when it is null or not a date of the given form.
	private static String convert(String time, String from, String to) {
		SimpleDateFormat input = new SimpleDateFormat(from, Locale.US);
		input.setLenient(false);
		try {
			return new SimpleDateFormat(to, Locale.US).format(input.parse(time));
		} catch (ParseException | NullPointerException e) {
			return time;
		}
	}
}
