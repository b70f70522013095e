/*
 * Robolectric tests of the enquiry screens, run from Main against a backend that lives for the
 * whole class. Setup seeds three master items (White and Dark Brown of type 1, Black of type 2)
 * and the users asm1 and asm2. Helpers create enquiries and orders straight through call() and
 * find them again by site name in get_enquiries. Backend data piles up across tests, so lookups go
 * by site name and project number, never by list position. Each test then opens screens through
 * Main and checks lists, offline queuing, export, details, edit, totals and search.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Enquiries (add, send offline ones, list, export, details, edit, order details, search) run from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnquiriesTest {

	@BeforeClass
	public static void up() throws Exception {
		startBackend();
		call("add_others", "{\"name\":\"White\",\"type\":\"1\"}");
		call("add_others", "{\"name\":\"Dark Brown\",\"type\":\"1\"}");
		call("add_others", "{\"name\":\"Black\",\"type\":\"2\"}");
		for (String n : new String[]{"asm1", "asm2"}) {
			// Later assertions expect these users to get ids 2 (asm1) and 3 (asm2), after the
			// admin's id 1.
			call("store_user", "{\"fname\":\"" + n + "\",\"pwd\":\"x\",\"email\":\"" + n + "@example.com\",\"utype\":\"ASM\"}");
		}
	}

	@AfterClass
	public static void down() throws Exception {
		stopBackend();
	}

	@Test
	public void addEnquiryIsStoredAndListed() throws Exception {
		AddEnquiry a = enquiries(true);
		type(a, R.id.edit2_enq, "Green Park");
		type(a, R.id.edit5_enq, "Ravi");
		// Spinners fall to their first items, so the asm stored for this enquiry is asm1's id,
		// "2".
		form(a);
		click(a, R.id.btnAddEnq);
		AddEnquiry b = next(a);
		idle();
		// Spaces in the site name come back as underscores: "Green Park" is stored as
		// "Green_Park".
		assertEquals("Green_Park", item(b, R.id.w_enquiries, find("Green_Park")).get("cname"));
		assertEquals("2", stored("Green_Park").getString("asm"));
	}

	@Test
	public void offlineEnquiryIsKeptThenSentByServices() throws Exception {
		Main m = admin();
		// Launching Main starts Services, which tells it that queued enquiries get sent on start.
		assertEquals(Services.class.getName(), shadowOf(m).getNextStartedService().getComponent().getClassName());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline, so the enquiry goes to
		// winda_temp and not to the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		m.goaddenquiry(null);
		AddEnquiry a = next(m);
		type(a, R.id.edit2_enq, "Lake View");
		form(a);
		click(a, R.id.btnAddEnq);
		assertEquals("No Network Connection! Enquiry Saved Locally", ShadowToast.getTextOfLatestToast());
		assertEquals(1, temp(a));
		assertNull(find("Lake_View"));

		shadowOf(cm).setActiveNetworkInfo(net);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Runs the service from the Intent started after the connectivity broadcast. Its upload
		// tasks complete during idle(), after which the queue is empty and the server has
		// Lake_View.
		Robolectric.buildService(Services.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle();
		assertEquals(0, temp(a));
		assertNotNull(find("Lake_View"));
	}

	@Test
	public void listsShowEnquiriesAndOrdersAndRefresh() throws Exception {
		String pid = post(enquiry("Hill_Top"));
		AddEnquiry a = enquiries(false);
		Map<?, ?> order = item(a, R.id.p_enquiries, pid);
		// The posted enquiry appears in the orders list with its status text and its poster's
		// name.
		assertEquals("Cordinator", order.get("status"));
		assertEquals("Posted By: admin", order.get("cname"));
		String later = enquiry("River_Side");
		// Refresh restarts AddEnquiry, and the new instance must show River_Side, which was
		// created after the first load.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		AddEnquiry b = next(a);
		idle();
		assertEquals("River_Side", item(b, R.id.w_enquiries, later).get("cname"));
	}

	@Test
	public void exportWritesOneRowPerEnquiry() throws Exception {
		String pid = post(enquiry("Old_Mill"));
		AddEnquiry a = enquiries(false);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_excel));
		File[] files = new File(Environment.getExternalStorageDirectory(), "lumani").listFiles();
		assertEquals(1, files.length);
		// The file name is lumani_, digits, an underscore, then a d-M-yyyy date, with the .xls
		// extension.
		assertTrue(files[0].getName().matches("lumani_\\d+_\\d+-\\d+-\\d{4}\\.xls"));
		Sheet s = Workbook.getWorkbook(files[0]).getSheet(0);
		assertEquals("Color of H/w", s.getCell(20, 0).getContents());
		// The sheet holds one header row plus one row per enquiry that the server holds for user
		// 1.
		assertEquals(1 + new JSONObject(call("get_enquiries", "1", "1")).getJSONArray("enquiries").length(), s.getRows());
		assertNotNull(s.findCell(pid));
	}

	@Test
	public void detailsOfEnquiryAndOfOrder() throws Exception {
		String pid = enquiry("Palm_Court");
		AddEnquiry a = enquiries(false);
		PostDetails p = open(a, R.id.w_enquiries, pid);
		EnquiryDetails e = next(p);
		// Before posting, the details table has 38 rows and row6_post is shown. Once the enquiry
		// is posted and the list refreshed, that row is hidden.
		assertEquals(38, ((TableLayout) e.findViewById(R.id.main_table_details_enq)).getChildCount());
		assertEquals(View.VISIBLE, e.findViewById(R.id.row6_post).getVisibility());

		post(pid);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		a = next(a);
		idle();
		p = open(a, R.id.p_enquiries, pid);
		e = next(p);
		assertEquals(View.GONE, e.findViewById(R.id.row6_post).getVisibility());
		((TabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Choosing PostDetails' second tab starts AllDetails.
		AllDetails d = next(p);
		assertEquals(pid, cell(d, "Project No."));
	}

	@Test
	public void editEnquiryShowsStoredChoicesAndUpdates() throws Exception {
		String pid = enquiry("Bay_View");
		AddEnquiry a = enquiries(false);
		EnquiryDetails e = next(open(a, R.id.w_enquiries, pid));
		click(e, R.id.btn_edit_enq);
		EditEnquiry ed = next(e);
		assertEquals("Jammu_and_Kashmir", ((Spinner) ed.findViewById(R.id.edit4_enq_edit)).getSelectedItem());
		// The ASM spinner shows items as id_name, so stored asm "3" is selected as "3_asm2". The
		// MD spinner shows underscores as spaces.
		assertEquals("3_asm2", ((Spinner) ed.findViewById(R.id.edit23_enq_edit)).getSelectedItem());
		assertEquals("No MD.", ((Spinner) ed.findViewById(R.id.edit21_enq_edit)).getSelectedItem());
		type(ed, R.id.edit5_enq_edit, "New Client");
		// Lets the edit form's spinners settle before the update is sent.
		frame();
		click(ed, R.id.btnAddEnq_edit);
		assertTrue(next(ed) instanceof AddEnquiry);
		JSONObject s = stored("Bay_View");
		assertEquals("New_Client", s.getString("client_name"));
		// Only the id part of "3_asm2" is stored, and choices the user left alone, such as state,
		// MD and colour, keep their stored values.
		assertEquals("3", s.getString("asm"));
		assertEquals("No_MD.", s.getString("md"));
		assertEquals("Jammu_and_Kashmir", s.getString("site_state"));
		assertEquals("Dark_Brown", s.getString("color_of_profile"));
	}

	@Test
	public void allDetailsShowsTotalsAndPostsRemarks() throws Exception {
		String pid = post(enquiry("Sun_Rise"));
		get("http://backend.example/app/appview/Cform_save?pid=" + pid + "&drawing_ref=D1&width=1200");
		// Takes the id of the first stage1 row made for this order, so that the dispatch and
		// production rows attach to it.
		String sid = new JSONObject(call("get_stages", pid)).getJSONArray("stage1").getJSONObject(0).getString("stage1_id");
		get("http://backend.example/app/appview/dispatchDetails_save?typo=1&driver_name=Ravi&stgid=" + sid + "&pid=" + pid);
		call("add_production", "{\"stage1_id\":\"" + sid + "\",\"glass_processor_name\":\"GlassCo\",\"tentative_profile_disp_date\":\"5-1-2027\"}");
		PostDetails p = open(enquiries(false), R.id.p_enquiries, pid);
		next(p);
		((TabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AllDetails d = next(p);
		// The amounts d to j sent by post() add up to 1800; 1800 minus l (500) gives the 1300
		// balance asserted next.
		assertEquals("1800.0", cell(d, "Total"));
		assertEquals("1300.0", cell(d, "Balance"));
		assertEquals("Clear", cell(d, "Drawing Glass"));
		assertEquals("Frosted", cell(d, "Bathroom Glass"));
		assertEquals("1", cell(d, "processed Windows"));
		assertEquals("D1", cell(d, "Drawing Ref."));
		assertEquals("Ravi", cell(d, "Driver Name"));
		// The production date sent as 5-1-2027 is shown zero-padded as 05-01-2027.
		assertEquals("GlassCo 05-01-2027", cell(d, "Glass Processor Name") + " " + cell(d, "Tentative Profile Disp."));
		// a window in the cache that the server no longer has goes with the refresh after the remark
		d.openOrCreateDatabase("lumanisystems", 0, null).execSQL("INSERT INTO winda_stage_1 (stage1_id, project_no) VALUES('99', ?)", new Object[]{pid});

		click(d, R.id.btn_add_update2);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		EditText remark = dlg.findViewById(R.id.editTextDialogUserInput);
		// With the remark empty, the first dialog item sets the "Enter Remarks" error. Once the
		// remark has text, the same item sends it and reopens AllDetails.
		shadowOf(dlg).clickOnItem(0);
		assertEquals("Enter Remarks", remark.getError().toString());
		remark.setText("site ready 2/3?");
		shadowOf(dlg).clickOnItem(0);
		idle();
		AllDetails again = next(d);
		// Spaces in the remark come back as underscores, and the processed-window count stays at
		// 1.
		assertEquals("site_ready_2/3? 1", cell(again, "Remarks") + " " + cell(again, "processed Windows"));
	}

	@Test
	public void searchFindsEnquiryAndOpensIt() throws Exception {
		String pid = post(enquiry("Fort_Gate"));
		Main m = admin();
		m.gosearch(null);
		Search s = next(m);
		// The lower-case query with a space still finds Fort_Gate.
		type(s, R.id.edit2_search, "fort gate");
		click(s, R.id.btnsearch_btn);
		ListView lv = s.findViewById(R.id.s_enquiries);
		assertEquals(1, lv.getCount());
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(pid, i.getStringExtra("id"));
		// Search opens the project with vw "2", unlike UserEnquies' "1".
		assertEquals("2", i.getStringExtra("vw"));
	}

	// ---- helpers

	/** Logs the administrator in (the stand-in answers "2" while an earlier test's login stands). */
	static Main admin() throws Exception {
		// Clears any login left by an earlier test before logging in again.
		call("user_logout", "1");
		return login("admin", "admin");
	}

	/** Logs in and opens the enquiries screen from the dashboard: the add form or the lists. */
	static AddEnquiry enquiries(boolean add) throws Exception {
		Main m = admin();
		if (add) {
			m.goaddenquiry(null);
		} else {
			m.goviewenquiry(null);
		}
		// The idle() that follows lets the screen's loads finish before the caller reads it.
		AddEnquiry a = next(m);
		idle();
		return a;
	}

	/**
	 * Shows the add form as the tab does on a device (Robolectric's TabHost does not switch the
	 * content) and lets a frame pass, so that its spinners are laid out and take their first item.
	 */
	static void form(Activity a) {
		a.findViewById(R.id.sv1_enq).setVisibility(View.VISIBLE);
		frame();
	}

	static void frame() {
		// Advances the main looper by 100 ms so that pending layout and posted work run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	static String enquiry(String site) throws Exception {
		// Fixed field values that the edit test reads back (state, asm 3, No_MD., Dark_Brown).
		// Returns the project number that the server assigned.
		call("store_enquiry", "{\"user_id\":\"1\",\"site_name\":\"" + site + "\",\"client_name\":\"Client\",\"site_state\":\"Jammu_and_Kashmir\",\"asm\":\"3\",\"md\":\"No_MD.\",\"color_of_profile\":\"Dark_Brown\",\"target_date_order_closed\":\"1-1-2027\"}");
		return find(site);
	}

	static String post(String pid) throws Exception {
		// Stores an order with fixed amounts and glass types for pid and returns pid so that calls
		// can be chained, as in post(enquiry(...)).
		call("store_post", "{\"pid\":\"" + pid + "\",\"a\":\"1\",\"b\":\"White\",\"c\":\"Black\",\"d\":\"1000\",\"e\":\"200\",\"f\":\"300\",\"g\":\"50\",\"h\":\"0\",\"i\":\"180\",\"j\":\"70\",\"k\":\"2\",\"l\":\"500\",\"p\":\"Cash\",\"adate\":\"20-12-2026\",\"bglass\":\"Frosted\",\"dglass\":\"Clear\",\"quote_no\":\"Q1\"}");
		return pid;
	}

	static JSONObject stored(String site) throws Exception {
		// Returns the first of user 1's enquiries whose site_name matches, or null when none does.
		JSONArray e = new JSONObject(call("get_enquiries", "1", "1")).getJSONArray("enquiries");
		for (int i = 0; i < e.length(); i++) {
			if (e.getJSONObject(i).getString("site_name").equals(site)) {
				return e.getJSONObject(i);
			}
		}
		return null;
	}

	static String find(String site) throws Exception {
		JSONObject o = stored(site);
		// null when the site is not on the server, which the offline test uses to show that
		// nothing was sent yet.
		return o == null ? null : o.getString("project_number");
	}

	static int temp(Activity a) {
		// Counts the enquiries still queued in winda_temp in the app's database.
		return a.openOrCreateDatabase("lumanisystems", 0, null).rawQuery("SELECT * FROM winda_temp", null).getCount();
	}

	static Map<?, ?> item(Activity a, int list, String pid) {
		ListView lv = a.findViewById(list);
		return (Map<?, ?>) lv.getItemAtPosition(row(lv, pid));
	}

	static int row(ListView lv, String pid) {
		int pos = 0;
		// Walks the list until a row's content_id equals pid, so the pid must be listed.
		while (!pid.equals(((Map<?, ?>) lv.getItemAtPosition(pos)).get("content_id"))) {
			pos++;
		}
		return pos;
	}

	/** Clicks the list row of this project (its tab chosen first) and opens PostDetails. */
	static PostDetails open(AddEnquiry a, int list, String pid) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(list == R.id.w_enquiries ? 1 : 2);
		ListView lv = a.findViewById(list);
		int pos = row(lv, pid);
		// Builds the list's child views so that getChildAt(pos) returns the clicked row.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return next(a);
	}

	static String cell(Activity a, String title) {
		TableLayout t = a.findViewById(R.id.main_table_details);
		for (int i = 0; i < t.getChildCount(); i++) {
			TableRow r = (TableRow) t.getChildAt(i);
			// Only two-column rows count: the first cell is the title and the second is returned,
			// with null when no row has that title.
			if (r.getChildCount() == 2 && title.equals(((TextView) r.getChildAt(0)).getText().toString())) {
				return ((TextView) r.getChildAt(1)).getText().toString();
			}
		}
		return null;
	}
}
