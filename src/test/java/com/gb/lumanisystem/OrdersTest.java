package com.gb.lumanisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	static final String VIEW = "http://portal.example/app/appview/";
	static final String[] USERS = { "cord", "eng", "est", "sr", "pm", "im" }; // user_type 2..7, ids 2..7
	static String sid;

	@BeforeClass
	public static void backend() throws Exception {
		TestApp.startBackend();
		String[] types = { "Cordinator", "Site_Engineer", "Estimator", "Senior_Cordinator", "Production_Manager", "Installation_Manager" };
		for (int i = 0; i < 6; i++) {
			TestApp.call("store_user", "{\"fname\":\"" + USERS[i] + "\",\"pwd\":\"p\",\"email\":\"" + USERS[i] + "@x.in\",\"utype\":\"" + types[i] + "\"}");
		}
		TestApp.call("add_others", "{\"name\":\"White\",\"type\":\"1\"}");
		TestApp.call("add_others", "{\"name\":\"Black\",\"type\":\"2\"}");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestApp.stopBackend();
	}

	@Before
	public void schema() {
		Robolectric.buildActivity(GBSplash.class).create();
	}

	static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** An order posted for cordinator 2 with one window, moved on by the given number of the walk's steps. */
	static void order(String pid, int steps) throws Exception {
		TestApp.call("store_post", "{\"pid\":\"" + pid + "\",\"a\":\"1\",\"o\":\"2_cord\",\"k\":\"1\",\"site_name\":\"S" + pid + "\"}");
		String[] walk = { "Cform_save?uid=2&done=1&drawing_ref=D1&pid=", "update_window/", "allow_dispatch/1/", "allow_dispatch/2/",
				"add_production/", "dispatch_save?pid=", "dispatch2_save?pid=" };
		for (int i = 0; i < steps; i++) {
			if (i == 0) {
				get(VIEW + walk[0] + pid);
				sid = new JSONObject(TestApp.call("get_stages", pid)).getJSONArray("stage1").getJSONObject(0).getString("stage1_id");
			} else if (i == 1) {
				TestApp.call("store_stage2", "{\"stage1_id\":\"" + sid + "\"}");
				TestApp.call("update_window", pid, sid);
			} else if (i == 4) {
				TestApp.call("add_production", "{\"stage1_id\":\"" + sid + "\"}");
			} else if (i > 4) {
				get(VIEW + walk[i] + pid);
			} else {
				get("http://backend.example/app/appsystem/" + walk[i] + pid);
			}
		}
	}

	/** Logs a level's user in and opens the order workflow list from the dashboard. */
	static Activity orders(String user) throws IOException {
		TestApp.call("user_logout", String.valueOf(Arrays.asList(USERS).indexOf(user) + 2));
		RuntimeEnvironment.getApplication().openOrCreateDatabase("lumanisystems", 0, null).execSQL("DELETE FROM winda_login");
		Main main = TestApp.login(user, "p");
		((ViewGroup) main.findViewById(R.id.rl9_btn)).getChildAt(0).performClick();
		return TestApp.next(main);
	}

	static View row(Activity list, String pid) {
		ListView lv = (ListView) list.findViewById(R.id.p_enquiries);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i), R.id.content_id).equals(pid)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no order " + pid);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the order's row. */
	static void open(Activity list, String pid) {
		ListView lv = (ListView) list.findViewById(R.id.p_enquiries);
		View r = row(list, pid);
		lv.performItemClick(r, lv.indexOfChild(r), 0);
		TestApp.idle();
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestApp.idle();
	}

	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** Does what the page does: calls the n-th bridge method that its html names (Android.x('a','b')). */
	static void bridge(Activity a, String html, int n) throws Exception {
		Matcher m = Pattern.compile("Android\\.(\\w+)\\(([^)]*)\\)").matcher(html);
		for (int i = 0; i <= n; i++) {
			m.find();
		}
		Object js = shadowOf((WebView) a.findViewById(R.id.webView1)).getJavascriptInterface("Android");
		Object[] args = m.group(2).isEmpty() ? new Object[0] : m.group(2).replace("'", "").split(",");
		for (Method f : js.getClass().getMethods()) {
			if (f.getName().equals(m.group(1))) {
				f.invoke(js, args);
			}
		}
		TestApp.idle();
	}

	/** Loads the web view's page, presses its n-th bridge button or (n < 0) submits its form with these fields, and calls the bridge as the answer does. */
	static void page(Activity a, int n, String fields) throws Exception {
		String html = get(url(a));
		bridge(a, html, 0);
		if (n >= 0) {
			bridge(a, html, n);
			return;
		}
		Matcher h = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (h.find()) {
			fields += "&" + h.group(1) + "=" + URLEncoder.encode(h.group(2), "UTF-8");
		}
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		action.find();
		bridge(a, get(new URL(new URL(url(a)), action.group(1) + "?" + fields).toString()), 0);
	}

	static String level(String pid) throws Exception {
		JSONArray run = new JSONObject(TestApp.call("get_post_enquiries", "1", "1")).getJSONArray("postenq");
		for (int i = 0; i < run.length(); i++) {
			if (run.getJSONObject(i).getString("project_number").equals(pid)) {
				return run.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	@Test
	public void cordinatorAddsTheWindowsInTheWebForm() throws Exception {
		order("11", 0);
		Activity list = orders("cord");
		assertEquals("Cordinator", text(row(list, "11"), R.id.u_status));
		String oid = text(row(list, "11"), R.id.order_id);
		open(list, "11");
		choose(1);
		Activity form = TestApp.next(list); // Add Windows
		assertEquals(VIEW + "Cform/11/" + oid + "/2", url(form));
		page(form, -1, "drawing_ref=D7&width=1200&done=1");
		Activity back = TestApp.next(form);
		assertTrue(back instanceof PostEnquiries);
		Cursor c = back.openOrCreateDatabase("lumanisystems", 0, null).rawQuery("SELECT drawing_ref, width FROM winda_stage_1 WHERE project_no='11'", null);
		assertTrue(c.moveToFirst());
		assertEquals("D7 1200", c.getString(0) + " " + c.getString(1));
		assertEquals("1", level("11"));
	}

	@Test
	public void estimateSubmittedInTheListMovesTheOrderOnAndRefreshReloads() throws Exception {
		order("12", 2);
		Activity list = orders("est");
		assertEquals("Estemator", text(row(list, "12"), R.id.u_status));
		open(list, "12");
		assertEquals("Submit Estimate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		choose(0);
		list = TestApp.next(list);
		assertEquals("Senior Cordinator", text(row(list, "12"), R.id.u_status));
		TestApp.call("allow_dispatch", "2", "12");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		assertEquals("Production Manager", text(row(TestApp.next(list), "12"), R.id.u_status));
	}

	@Test
	public void dispatchPagesTakeTheOrderToItsSiteEngineer() throws Exception {
		order("13", 5);
		Activity list = orders("pm");
		open(list, "13"); // 9: pending dispatch
		Activity td = TestApp.next(list);
		assertEquals("http://app.example/app/appview/dispatch/13", url(td));
		page(td, -1, "");
		list = orders("sr");
		open(list, "13"); // 5: allow dispatch
		td = TestApp.next(list);
		assertEquals("http://app.example/app/appview/dispatch2/13", url(td));
		page(td, -1, "");
		list = orders("pm");
		open(list, "13"); // 6: ready dispatch, each window's profile then glass details
		choose(2);
		td = TestApp.next(list);
		for (int typo = 1; typo <= 2; typo++) {
			assertEquals("http://app.example/app/appview/dispatch3/13", url(td));
			page(td, typo, null);
			Activity form = TestApp.next(td);
			assertEquals(VIEW + "dispatchDetails/13/" + typo + "/6/" + sid, url(form));
			page(form, -1, "driver_name=Ravi&vehicle_no=KA01");
			td = TestApp.next(form); // jump2: ready dispatch again; once all is dispatched, jump3: the list
		}
		list = td;
		assertEquals("Installation Manager", text(row(list, "13"), R.id.u_status));
		list = orders("im");
		open(list, "13"); // 7: appoint the site engineer
		choose(0);
		assertEquals("8", level("13"));
		JSONArray run = new JSONObject(TestApp.call("get_post_enquiries", "3", "3")).getJSONArray("run");
		assertEquals("13 8", run.getJSONObject(0).getString("project_number") + " " + run.getJSONObject(0).getString("status"));
	}

	@Test
	public void formSumsTotalTakesAdvanceForBalanceAndInstallsTheDayBefore() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PostEnquiry.class).putExtra("id", "1");
		PostEnquiry p = Robolectric.buildActivity(PostEnquiry.class, in).setup().get();
		TestApp.type(p, R.id.edit4_enq_post, "100");
		TestApp.type(p, R.id.edit5_enq_post, "50");
		TestApp.type(p, R.id.edit10_enq_post, "25");
		TestApp.type(p, R.id.edit12_enq_post, "40");
		TestApp.type(p, R.id.edit11b_enq_post, "1-3-2027");
		View f = p.findViewById(R.id.newod_enq_post);
		p.onTouch(f, null);
		assertEquals("175.0", text(f, R.id.edit12a_enq_post));
		assertEquals("135.0", text(f, R.id.edit12b_enq_post));
		assertEquals("28-2-2027", text(f, R.id.edit11c_enq_post));
		((Spinner) p.findViewById(R.id.edit13a_enq_post)).setSelection(1);
		TestApp.idle();
		assertEquals("Enter Cheque No.", text(f, R.id.txt13_post));
	}

	@Test
	public void eachRunningStatusOpensItsStep() {
		Context app = RuntimeEnvironment.getApplication();
		Main.setDefaults("user_id", "5", app);
		SQLiteDatabase db = app.openOrCreateDatabase("lumanisystems", 0, null);
		db.execSQL("INSERT INTO winda_post_enquiries(order_id, project_number, status, date, time, site_name) VALUES('3','12','0','2026-12-01','10:00:00','site')");
		db.execSQL("INSERT INTO winda_post_running VALUES('1','12','2','5','0')");
		db.execSQL("INSERT INTO winda_users(user_id, username, user_type) VALUES('6','eng','3')");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity list = Robolectric.buildActivity(PostEnquiries.class).setup().get();
		String[] expect = {"Form 1", "FinalSize 1", "Submit Estimate", "Order Generate", "Production 2", "TentativeDispatch 2",
				"TentativeDispatch 3", "Select User:-", "FinalStage 4", "TentativeDispatch 1"};
		for (int s = 0; s < 10; s++) {
			db.execSQL("UPDATE winda_post_running SET status=?", new Object[] { s });
			open(list, "12");
			Intent next = shadowOf(list).getNextStartedActivity();
			if (next == null) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				String title = shadowOf(d).getTitle().toString();
				if (s == 0) {
					choose(1);
					next = shadowOf(list).getNextStartedActivity();
				} else if (s == 6) {
					choose(2);
					next = shadowOf(list).getNextStartedActivity();
				} else {
					assertEquals(s == 7 ? "eng" : "Submit", d.getListView().getAdapter().getItem(0));
					d.dismiss();
					assertEquals(expect[s], title);
					continue;
				}
			}
			String cls = next.getComponent().getShortClassName().replace(".", "");
			String tp = next.hasExtra("ptype") ? next.getStringExtra("ptype") : next.getStringExtra("tp");
			assertEquals(expect[s], cls.substring(cls.lastIndexOf('.') + 1) + " " + tp);
			assertEquals("12", next.getStringExtra("id"));
		}
	}
}
