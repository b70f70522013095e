/*
 * Runs the order workflow against stubs/backend.py: posting an enquiry as an order, the workflow
 * list each level's user opens, and the web forms and dispatch pages loaded in the app's web view.
 * walk() moves an order through the backend's own steps and keeps its first stage id in sid.
 * orders() logs a level's user in and opens the list, and open(), choose(), page() and bridge()
 * then act as a user and the page's script would. The last two tests build screens directly to
 * check the post form's arithmetic and which step each running status opens.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Orders (posting an enquiry, the workflow list, the web forms and dispatch pages) from the app's start against the stand-in; the form's sums and the status routing. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Prefix of the web form URLs that the app loads into webView1. The tests compare url()
	 * against it.
	 */
	static final String VIEW = "http://portal.example/app/appview/";
	/**
	 * Index i maps to user id and user type i + 2. up() uses this to pick each utype, and orders()
	 * uses it to end that user's backend session.
	 */
	static final List<String> USERS = Arrays.asList("cord", "eng", "est", "sr", "pm", "im"); // user_type and id 2..7
	/**
	 * Holds the stage1_id of the order last walked and is refreshed after every walk step. It is
	 * shared across tests, and the dispatch test uses it to build the details URL it expects.
	 */
	static String sid;

	@BeforeClass
	public static void up() throws Exception {
		startBackend();
		// Six level users, all with password "p". The two colors of type 1 and 2 come back as the
		// order's profile_color and hardware_color in the enquiry test.
		for (int i = 0; i < 6; i++) {
			call("store_user", "{\"fname\":\"" + USERS.get(i) + "\",\"pwd\":\"p\",\"email\":\"" + USERS.get(i) + "@x.in\",\"utype\":\"" + Utils.utype(i + 2) + "\"}");
		}
		call("add_others", "{\"name\":\"White\",\"type\":\"1\"}");
		call("add_others", "{\"name\":\"Black\",\"type\":\"2\"}");
	}

	@AfterClass
	public static void down() throws Exception {
		stopBackend();
	}

	@Before
	public void schema() {
		// Creating the splash before each test makes the app build its local tables, so a test can
		// write into the cache directly, as eachRunningStatusOpensItsStep does.
		Robolectric.buildActivity(GBSplash.class).create();
	}

	/** An order for cordinator 2 with one window, moved on by the stand-in's own URLs through this many steps of its walk. */
	static void walk(String pid, int steps) throws Exception {
		// The order is stored for cordinator 2. Each step then requests that step's URL from the
		// walk array, except steps 1 and 4, which call the backend directly and leave empty
		// entries there. For example, walk("12", 2) runs Cform_save, then store_stage2 and
		// update_window, and sid is re-read after each of these steps.
		call("store_post", "{\"pid\":\"" + pid + "\",\"a\":\"1\",\"o\":\"2_cord\",\"k\":\"1\"}");
		String[] walk = { VIEW + "Cform_save?uid=2&pid=", "", "allow_dispatch/1/", "allow_dispatch/2/", "", VIEW + "dispatch_save?pid=", VIEW + "dispatch2_save?pid=" };
		for (int i = 0; i < steps; i++) {
			if (i == 1) {
				call("store_stage2", "{\"stage1_id\":\"" + sid + "\"}");
				call("update_window", pid, sid);
			} else if (i == 4) {
				call("add_production", "{\"stage1_id\":\"" + sid + "\"}");
			} else {
				get((walk[i].startsWith("http") ? "" : "http://backend.example/app/appsystem/") + walk[i] + pid);
			}
			sid = new JSONObject(call("get_stages", pid)).getJSONArray("stage1").getJSONObject(0).getString("stage1_id");
		}
	}

	/**
	 * Scans admin's post-enquiry list (user 1, type 1) until project_number matches. There is no
	 * end bound, so a missing pid ends with the exception getJSONObject throws past the last
	 * index.
	 */
	static JSONObject order(String pid) throws Exception {
		JSONArray all = new JSONObject(call("get_post_enquiries", "1", "1")).getJSONArray("postenq");
		for (int i = 0;; i++) {
			if (all.getJSONObject(i).getString("project_number").equals(pid)) {
				return all.getJSONObject(i);
			}
		}
	}

	/** A level's user logs in on this device and opens the order workflow list from the dashboard. */
	static Activity orders(String user) throws Exception {
		// Ends this user's backend session and empties the local winda_login. The launch therefore
		// stops at the login screen, and the login is not refused as already active. The first
		// child of rl9_btn then opens the workflow list.
		call("user_logout", "" + (USERS.indexOf(user) + 2));
		RuntimeEnvironment.getApplication().openOrCreateDatabase("lumanisystems", 0, null).execSQL("DELETE FROM winda_login");
		Main main = login(user, "p");
		((ViewGroup) main.findViewById(R.id.rl9_btn)).getChildAt(0).performClick();
		return next(main);
	}

	/** The list row of this project: its position, and the row's values as shown. */
	static int pos(Activity a, int list, String pid) {
		ListView lv = a.findViewById(list);
		int i = 0;
		// Linear search on each row's content_id; the row maps are the adapter items.
		while (!pid.equals(row(lv, i).get("content_id"))) {
			i++;
		}
		return i;
	}

	static Map<?, ?> row(ListView lv, int i) {
		return (Map<?, ?>) lv.getItemAtPosition(i);
	}

	static String status(Activity list, String pid) {
		return (String) row(list.findViewById(R.id.p_enquiries), pos(list, R.id.p_enquiries, pid)).get("status");
	}

	static void open(Activity list, String pid) {
		ListView lv = list.findViewById(R.id.p_enquiries);
		int i = pos(list, R.id.p_enquiries, pid);
		// getChildAt(i) supplies the row's view, so the row must already be laid out. idle() then
		// lets the click's dialog or screen appear.
		lv.performItemClick(lv.getChildAt(i), i, i);
		idle();
	}

	static void choose(int item) {
		// Clicks an item in the most recent AlertDialog and runs what it posts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** Does what the page does: calls the n-th bridge method that its html names (Android.x('a','b')). */
	static void bridge(Activity a, String html, int n) throws Exception {
		// Group 1 is the bridge method name and group 2 the raw argument list. The loop calls
		// find() n + 1 times, so it stops on the n-th match counting from 0.
		Matcher m = Pattern.compile("Android\\.(\\w+)\\(([^)]*)\\)").matcher(html);
		for (int i = 0; i <= n; i++) {
			m.find();
		}
		Object js = shadowOf((WebView) a.findViewById(R.id.webView1)).getJavascriptInterface("Android");
		// Quotes are removed and the list is split on commas, so ('a','b') gives ["a","b"]. Empty
		// parentheses give no arguments.
		Object[] args = m.group(2).isEmpty() ? new Object[0] : m.group(2).replace("'", "").split(",");
		// Every public method with that name is invoked with the same arguments. Each call runs on
		// its own thread and is awaited, and get() rethrows any failure wrapped in an
		// ExecutionException.
		for (Method f : js.getClass().getMethods()) {
			if (f.getName().equals(m.group(1))) {
				FutureTask<Object> call = new FutureTask<>(() -> f.invoke(js, args)); // on the browser's thread, as on a device
				new Thread(call).start();
				call.get();
			}
		}
		idle();
	}

	/** Loads the web view's page, presses its n-th bridge button or (fields given) submits its form, and calls the bridge as the answer does. */
	static void page(Activity a, int n, String fields) throws Exception {
		// The page's first bridge call always runs first. With null fields, the n-th call follows
		// as a button press. Otherwise each hidden input is appended to the fields, and the form
		// action is resolved against the current URL and requested as a GET. For example,
		// "drawing_ref=D7&width=1200" becomes "drawing_ref=D7&width=1200&pid=…", and the first
		// bridge call in the answer is then run.
		String html = get(url(a));
		bridge(a, html, 0);
		if (fields == null) {
			bridge(a, html, n);
			return;
		}
		Matcher h = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (h.find()) {
			fields += "&" + h.group(1) + "=" + h.group(2);
		}
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		action.find();
		bridge(a, get(new URL(new URL(url(a)), action.group(1) + "?" + fields).toString()), 0);
	}

	@Test
	public void enquiryPostedAsOrderForTheChosenCordinator() throws Exception {
		// The enquiry is stored for user 1, and admin's backend session is ended so the login that
		// follows is not refused.
		call("store_enquiry", "{\"user_id\":\"1\",\"site_name\":\"Lake_View\"}");
		call("user_logout", "1");
		Main main = login("admin", "admin");
		((ViewGroup) main.findViewById(R.id.rl5_btn)).getChildAt(0).performClick(); // View Enquiries
		AddEnquiry enquiries = next(main);
		((TabHost) enquiries.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView lv = enquiries.findViewById(R.id.w_enquiries);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String pid = (String) row(lv, 0).get("content_id");
		// The row click starts one screen, and that screen starts EnquiryDetails, so two next()
		// calls are needed.
		EnquiryDetails details = next(next(enquiries));
		click(details, R.id.btn_post_enq);
		PostEnquiry p = next(details);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the spinners take their first item
		// The date is typed as dd-MM-yyyy and comes back from the backend as 2026-12-20.
		type(p, R.id.edit4_enq_post, "1000");
		type(p, R.id.edit11_enq_post, "2");
		type(p, R.id.edit12_enq_post, "500");
		type(p, R.id.edit11b_enq_post, "20-12-2026");
		String url = p.store_post;
		p.store_post = url.replace(".example/", ".example:9/"); // the server can't be reached: the form stays
		click(p, R.id.btnAddEnq_post);
		// The toast and isFinishing are joined so one assertion shows both the failure message and
		// that the form stayed open.
		assertEquals("Enquiry Not Posted! false", ShadowToast.getTextOfLatestToast() + " " + p.isFinishing());
		p.store_post = url;
		click(p, R.id.btnAddEnq_post);
		AddEnquiry posted = next(p);
		// After posting, AddEnquiry opens on tab 2. The row shows the site name upper-cased and
		// the status Cordinator, and the order carries cordinator 2 from the spinner's first item.
		assertEquals(2, ((TabHost) posted.findViewById(android.R.id.tabhost)).getCurrentTab());
		Map<?, ?> r = row(posted.findViewById(R.id.p_enquiries), pos(posted, R.id.p_enquiries, pid));
		assertEquals("LAKE_VIEW Cordinator", r.get("uname") + " " + r.get("status"));
		JSONObject o = order(pid);
		assertEquals("White Black 1000 500 2026-12-20 2", o.getString("profile_color") + " " + o.getString("hardware_color") + " "
				+ o.getString("profile_value") + " " + o.getString("advance") + " " + o.getString("approx_date_of_ready") + " " + o.getString("cordinator"));
	}

	@Test
	public void cordinatorAddsTheWindowsInTheWebForm() throws Exception {
		// Zero steps leave the order at its first stage, so the cordinator's list shows it as
		// Cordinator.
		walk("11", 0);
		Activity list = orders("cord");
		assertEquals("Cordinator", status(list, "11"));
		open(list, "11");
		choose(1); // Add Windows
		Activity form = next(list);
		// The form URL is Cform, then project, order_id and the cordinator's id 2.
		assertEquals(VIEW + "Cform/11/" + order("11").getString("order_id") + "/2", url(form));
		bridge(form, "Android.progress()", 0); // as the page does when it submits
		page(form, 0, "drawing_ref=D7&width=1200");
		Activity back = next(form);
		Cursor c = back.openOrCreateDatabase("lumanisystems", 0, null).rawQuery("SELECT drawing_ref, width FROM winda_stage_1 WHERE project_no='11'", null);
		c.moveToFirst();
		// Submitting the form returns to PostEnquiries, with the window cached in winda_stage_1
		// and the order's status at 1.
		assertEquals("PostEnquiries D7 1200 1", back.getLocalClassName() + " " + c.getString(0) + " " + c.getString(1) + " " + order("11").getString("status"));
	}

	@Test
	public void estimateSubmittedInTheListMovesTheOrderOnAndRefreshReloads() throws Exception {
		// Both orders are walked to the estimate stage. Order 14 is then submitted on the backend
		// first, so the app's submit fails with a toast and the list stays open. Order 12 moves on
		// to Senior Cordinator. A backend step takes it to Production Manager, which only the
		// refreshed list shows.
		walk("12", 2);
		walk("14", 2);
		Activity list = orders("est");
		open(list, "14");
		call("allow_dispatch", "1", "14"); // submitted first by another estimator
		choose(0);
		assertEquals("Submit Estimate Failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(false, list.isFinishing());
		assertEquals("Estemator", status(list, "12"));
		open(list, "12");
		assertEquals("Submit Estimate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		choose(0);
		list = next(list);
		assertEquals("Senior Cordinator", status(list, "12"));
		call("allow_dispatch", "2", "12");
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		assertEquals("Production Manager", status(next(list), "12"));
	}

	@Test
	public void dispatchPagesTakeTheOrderToItsSiteEngineer() throws Exception {
		// Five steps reach pending dispatch. The production manager gets dispatch/13 and the
		// senior cordinator dispatch2/13. Each page is submitted with no typed fields, so only its
		// hidden inputs are sent.
		walk("13", 5);
		for (String user : new String[] { "pm", "sr" }) { // 9: pending dispatch, 5: allow dispatch
			Activity list = orders(user);
			open(list, "13");
			Activity td = next(list);
			assertEquals("http://app.example/app/appview/dispatch" + (user.equals("pm") ? "" : "2") + "/13", url(td));
			page(td, 0, "");
		}
		Activity list = orders("pm");
		open(list, "13"); // 6: ready dispatch, the window's profile then glass details
		choose(2);
		Activity td = next(list);
		// The dispatch3 page's bridge call number typo opens the details form for typo 1 and then
		// 2. That form's URL ends in typo, stage 6 and sid, and submitting it leads back to
		// dispatch3 or, once both are done, to the list.
		for (int typo = 1; typo <= 2; typo++) {
			assertEquals("http://app.example/app/appview/dispatch3/13", url(td));
			page(td, typo, null);
			Activity form = next(td);
			assertEquals(VIEW + "dispatchDetails/13/" + typo + "/6/" + sid, url(form));
			page(form, 0, "driver_name=Ravi&vehicle_no=KA01");
			td = next(form); // jump2: ready dispatch again; once all is dispatched, jump3: the list
		}
		assertEquals("Installation Manager", status(td, "13"));
		open(orders("im"), "13"); // 7: appoint the site engineer
		choose(0);
		// The installation manager's choice puts the order on user 3's run list with status 8, and
		// the order's own status is 8 too.
		JSONObject run = new JSONObject(call("get_post_enquiries", "3", "3")).getJSONArray("run").getJSONObject(0);
		assertEquals("13 8 8", run.getString("project_number") + " " + run.getString("status") + " " + order("13").getString("status"));
	}

	@Test
	public void formSumsTotalTakesAdvanceForBalanceAndInstallsTheDayBefore() {
		// Built without login, so no cordinator or colors are cached. The amounts 100 + 50 + 25
		// give a total of 175.0, and taking the advance of 40 leaves 135.0. The ready date
		// 1-3-2027 gives 28-2-2027, the day before, since 2027 is no leap year. Spinner item 1
		// makes txt13_post ask for a cheque number.
		PostEnquiry p = Robolectric.buildActivity(PostEnquiry.class, new Intent().putExtra("id", "1")).setup().get();
		type(p, R.id.edit4_enq_post, "100");
		type(p, R.id.edit5_enq_post, "50");
		type(p, R.id.edit10_enq_post, "25");
		type(p, R.id.edit12_enq_post, "40");
		type(p, R.id.edit11b_enq_post, "1-3-2027");
		p.findViewById(R.id.newod_enq_post).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((Spinner) p.findViewById(R.id.edit13a_enq_post)).setSelection(1);
		idle();
		String shown = "";
		for (int id : new int[] { R.id.edit12a_enq_post, R.id.edit12b_enq_post, R.id.edit11c_enq_post, R.id.txt13_post }) {
			shown += ((TextView) p.findViewById(id)).getText() + "|";
		}
		assertEquals("175.0|135.0|28-2-2027|Enter Cheque No.|", shown);
		// With no cordinator or color cached, the post stops with a toast and the form stays open.
		click(p, R.id.btnAddEnq_post); // no cordinator cached yet
		assertEquals("No Cordinator or Color Found! false", ShadowToast.getTextOfLatestToast() + " " + p.isFinishing());
	}

	@Test
	public void eachRunningStatusOpensItsStep() {
		// User 5 and a running row for order 12 are cached, along with user 6 of type 3, who is
		// offered when status 7 asks for a user. With the network gone, PostEnquiries reads only
		// the cache.
		Context app = RuntimeEnvironment.getApplication();
		Main.setDefaults("user_id", "5", app);
		SQLiteDatabase db = app.openOrCreateDatabase("lumanisystems", 0, null);
		db.execSQL("INSERT INTO winda_post_enquiries(order_id, project_number, status, date, time, site_name) VALUES('3','12','0','2026-12-01','10:00:00','site')");
		db.execSQL("INSERT INTO winda_post_running VALUES('1','12','2','5','0')");
		db.execSQL("INSERT INTO winda_users(user_id, username, user_type) VALUES('6','eng','3')");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity list = Robolectric.buildActivity(PostEnquiries.class).setup().get(); // offline: from the cache
		String[] expect = { "Form 1", "FinalSize 1", "Submit Estimate Submit", "Order Generate Submit", "Production 2", "TentativeDispatch 2",
				"TentativeDispatch 3", "Select User:- eng", "FinalStage 4", "TentativeDispatch 1" };
		// Each status from 0 to 9 is set and the row is opened. Statuses 0 and 6 first show a
		// menu, where items 1 and 2 are chosen. If no screen starts, the latest dialog's title and
		// first item are recorded; otherwise the started class and its ptype or tp extra are, and
		// expect[s] gives the result for each status.
		for (int s = 0; s < 10; s++) {
			db.execSQL("UPDATE winda_post_running SET status=?", new Object[] { s });
			open(list, "12");
			if (s == 0 || s == 6) {
				choose(s == 0 ? 1 : 2); // Add Windows; Ready Dispatch
			}
			Intent next = shadowOf(list).getNextStartedActivity();
			String shown;
			if (next == null) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				shown = shadowOf(d).getTitle() + " " + d.getListView().getAdapter().getItem(0);
				d.dismiss();
			} else {
				String tp = next.hasExtra("ptype") ? next.getStringExtra("ptype") : next.getStringExtra("tp");
				shown = next.getComponent().getShortClassName().replace(".", "") + " " + tp;
				assertEquals("12", next.getStringExtra("id"));
			}
			assertEquals(expect[s], shown);
		}
	}
}
