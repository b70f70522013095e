/*
 * Drives the order-step screens through Robolectric against a test backend started once for the
 * class, and checks both what each screen shows and what it stores. order() builds an order on the
 * server by replaying each step's backend calls up to a requested status, so each test opens its
 * screen at a known point. step() logs in as one of the users stored in start(), opens the order
 * list and follows its first row. go(), choose() and cell() move between screens and read their
 * tables. All tests share the backend and the orders counter, so each pid depends on how many
 * orders came before it.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

/** The windows of an order (FinalSize, IssueSale, Production, FinalStage). */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
	/**
	 * Count of orders made on the current backend. order() uses ++orders as the new project
	 * number, which relies on the server numbering projects from 1 in creation order, so it is
	 * reset to 0 whenever the backend is restarted.
	 */
	static int orders;

	@BeforeClass
	public static void start() throws Exception {
		TestApp.startBackend();
		// Each entry is a name and a user type. The regex turns "se1 3" into
		// {"fname":"se1",...,"utype":"3"} once the single quotes become double ones. The order
		// sets the ids, so se3 gets id 5, the sid that order() appoints.
		for (String u : "se1 3,se2 3,pm 6,se3 3".split(",")) { // user ids 2 to 5
			call("store_user", u.replaceAll("(\\w+) (\\d)", "{'fname':'$1','pwd':'pw','email':'$1@x.example','utype':'$2'}").replace('\'', '"'));
		}
		// Lookup entries of types 3, 4 and 5. S1 and Arch are what order() saves, and the
		// IssueSale test expects OpenB at index 1 of the type-5 spinner.
		for (String o : "Arch 3,Round 3,S1 4,S2 4,OpenA 5,OpenB 5".split(",")) {
			call("add_others", o.replaceAll("(\\w+) (\\d)", "{'name':'$1','type':'$2'}").replace('\'', '"'));
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		TestApp.stopBackend();
	}

	/**
	 * Sends a GET to the app's view path with q as action and query, for steps that go through
	 * form endpoints rather than call().
	 */
	static void page(String q) throws Exception {
		TestApp.get("http://backend.example/app/appview/" + q);
	}

	static JSONObject stages(String pid) throws Exception {
		return new JSONObject(call("get_stages", pid));
	}

	/**
	 * Id of the order's first window. order() creates exactly one, so every step acts on this
	 * window.
	 */
	static String window(String pid) throws Exception {
		return stages(pid).getJSONArray("stage1").getJSONObject(0).getString("stage1_id");
	}

	/**
	 * Scans the post-enquiry list for pid with no upper bound. If pid is absent, getJSONObject
	 * throws a JSONException past the end and the test fails.
	 */
	static String status(String pid) throws Exception {
		JSONArray a = new JSONObject(call("get_post_enquiries", "1", "1")).getJSONArray("postenq");
		for (int i = 0; ; i++) {
			if (a.getJSONObject(i).getString("project_number").equals(pid)) {
				return a.getJSONObject(i).getString("status");
			}
		}
	}

	/** A new order of one window (D1, 100 x 200, S1, Arch), walked by the stand-in to the given level. */
	static String order(int level) throws Exception {
		call("store_enquiry", "{\"site_name\":\"Site\",\"client_name\":\"Client\",\"user_id\":\"1\"}");
		// Must equal the number the server gives this project, or every later call below targets
		// the wrong order.
		String pid = String.valueOf(++orders);
		call("store_post", "{\"pid\":\"" + pid + "\",\"a\":\"1\",\"k\":\"1\"}");
		page("Cform_save?pid=" + pid + "&drawing_ref=D1&quote_ref=Q1&width=100&height=200&style_code=S1&shape=Arch&no_of_units=1&floor=2");
		String s = window(pid);
		// Steps in the order the status moves, with 9 between production (4) and 5. The loop runs
		// every step before level and stops there, so order(4) runs steps 1 to 3 and leaves status
		// 4. order(8) runs all eight, since 8 never matches.
		for (int l : new int[] { 1, 2, 3, 4, 9, 5, 6, 7 }) {
			if (l == level) {
				break;
			} else if (l == 1) {
				call("store_stage2", "{\"stage1_id\":\"" + s + "\",\"final_width\":\"100\",\"final_height\":\"200\"}");
				call("update_window", pid, s);
			} else if (l == 4) {
				call("add_production", "{\"stage1_id\":\"" + s + "\"}");
			} else if (l == 9) {
				page("dispatch_save?pid=" + pid);
			} else if (l == 6) {
				call("allow_dispatch", "4", pid, s);
			} else if (l == 7) {
				call("appoint_site_engineer", "{\"project_number\":\"" + pid + "\",\"sid\":\"5\"}");
			} else {
				// Steps 2, 3 and 5 share one call, told apart by the stage argument "1", "2" or
				// "3".
				call("allow_dispatch", l == 2 ? "1" : l == 3 ? "2" : "3", pid);
			}
		}
		assertEquals(String.valueOf(level), status(pid));
		return pid;
	}

	/** Logs in, opens the orders and clicks the newest order: the step screen it starts. */
	static <T extends Activity> T step(String user) {
		Main main = TestApp.login(user, "pw");
		main.goviewposts(null);
		Activity list = TestApp.next(main);
		ListView lv = (ListView) list.findViewById(R.id.p_enquiries);
		// Position 0 is the list's first row; the tests rely on it being the order just made.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return go(list);
	}

	static TextView cell(Activity a, int table, int row, int col) {
		// Row 1 is the first window's row. A table holding only row 0 lists no windows, as the
		// FinalSize test checks.
		return (TextView) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(row)).getChildAt(col);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a table row and the dialog's item. */
	static void choose(Activity a, int table, int row, int item) {
		((TableLayout) a.findViewById(table)).getChildAt(row).performClick();
		// Takes the newest dialog, so the row click must have opened one; idle() then lets the
		// chosen item's work run.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestApp.idle();
	}

	/** The screen that a started last, once its loading is done. */
	static <T extends Activity> T go(Activity a) {
		// Idling first lets a pending start finish so next() finds the screen. Idling again lets
		// the new screen load its data before it is read.
		TestApp.idle();
		T t = TestApp.next(a);
		TestApp.idle();
		return t;
	}

	static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		// The leading dot of a short name like ".FinalSize" is dropped.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replace(".", "");
	}

	/** The details menu item opens AllDetails once. */
	static void details(Activity a) {
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_details));
		assertEquals("AllDetails", started(a));
		// started() has consumed the AllDetails intent, so null here means the item started
		// nothing else.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void finalSizePostsTheSizedWindowAndTheOrderMovesOn() throws Exception {
		String pid = order(1);
		// Sizes the window on the server directly. main_table then keeps only row 0, and
		// main_table2 row 1 shows the width in column 2 and the remarks in column 7.
		call("store_stage2", "{\"stage1_id\":\"" + window(pid) + "\",\"final_width\":\"120\",\"remarks\":\"ok\"}");
		FinalSize fs = step("se1");
		assertEquals(1, ((TableLayout) fs.findViewById(R.id.main_table)).getChildCount());
		assertEquals("120 ok", cell(fs, R.id.main_table2, 1, 2).getText() + " " + cell(fs, R.id.main_table2, 1, 7).getText());
		details(fs);
		// Item 2 on the sized row posts it; the screen returns to the order list and the status
		// goes from 1 to 2.
		choose(fs, R.id.main_table2, 1, 2);
		assertEquals("PostEnquiries", started(go(fs)));
		assertEquals("2", status(pid));
	}

	@Test
	public void issueSaleStoresTheFinalSizeAndShowsItForEdit() throws Exception {
		order(1);
		FinalSize fs = step("se2");
		// Item 1 on the unsized row opens IssueSale, whose labels carry the window's current S1
		// and Arch.
		choose(fs, R.id.main_table, 1, 1);
		IssueSale is = go(fs);
		assertEquals("Final Style Code (Old Style Code: S1) Final Shape (Old Shape: Arch)", text(is, R.id.spvr_tv_3) + " " + text(is, R.id.spvr_tv_4));
		// Saving with an empty width must stop at the field error.
		is.send(null);
		assertEquals("Please Enter Final Width", ((EditText) is.findViewById(R.id.spvr_edit_1)).getError());
		TestApp.type(is, R.id.spvr_edit_1, "120");
		TestApp.type(is, R.id.spvr_edit_2, "210");
		TestApp.type(is, R.id.spvr_edit_5, "fine");
		((Spinner) is.findViewById(R.id.edit3_enq_post_sale)).setSelection(1);
		TestApp.click(is, R.id.btnAddEnq_post_sale);
		fs = go(is);
		assertEquals("120 fine", cell(fs, R.id.main_table2, 1, 2).getText() + " " + cell(fs, R.id.main_table2, 1, 7).getText());
		// Item 1 on the sized row reopens IssueSale filled from the stored values.
		choose(fs, R.id.main_table2, 1, 1);
		IssueSale edit = go(fs);
		assertEquals("120 fine OpenB", text(edit, R.id.spvr_edit_1) + " " + text(edit, R.id.spvr_edit_5) + " "
				+ ((Spinner) edit.findViewById(R.id.edit3_enq_post_sale)).getSelectedItem());
		details(edit);
		TestApp.stopBackend(); // a save that does not reach the server keeps the screen and says so
		TestApp.click(edit, R.id.btnAddEnq_post_sale);
		// The restarted backend holds no orders, so the counter restarts with it; start() stores
		// the users and types again.
		orders = 0;
		start(); // a fresh stand-in for the other tests
		// Checked after the restart: the failed save shows the toast, keeps the screen open and
		// starts nothing.
		assertEquals("Final Size Not Saved!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void productionChoosesTheWindowAndStoresItsDispatchPlan() throws Exception {
		String pid = order(4);
		Production p = step("pm");
		// The window picker shows drawing ref and quote ref, D1 / Q1 from order().
		assertEquals("D1 / Q1", ((Spinner) p.findViewById(R.id.post_pro_spn0)).getSelectedItem());
		p.send(null);
		assertEquals("Please Enter Glass Processor Name", ((EditText) p.findViewById(R.id.post_pro_edit1)).getError());
		TestApp.type(p, R.id.post_pro_edit1, "GlassCo");
		TestApp.click(p, R.id.post_pro_btn);
		// A saved plan returns to FinalSize with tp "2". stage3 then holds the name and today's
		// date as the tentative profile dispatch date, and the status goes from 4 to 9.
		assertEquals("2", WindowsTest.<FinalSize>go(p).tp);
		JSONObject s3 = stages(pid).getJSONArray("stage3").getJSONObject(0);
		assertEquals("GlassCo " + LocalDate.now(), s3.getString("glass_processor_name") + " " + s3.getString("tentative_profile_disp_date"));
		assertEquals("9", status(pid));
	}

	@Test
	public void finalStageMarksPendingStepsDoneAndAsksAHandoverName() throws Exception {
		// Level 8 runs every step in order(), including appointing sid 5, the id of se3, who opens
		// the order below.
		String pid = order(8);
		FinalStage st = step("se3");
		details(st);
		TextView profile = cell(st, R.id.main_table, 1, 2), keys = cell(st, R.id.main_table, 1, 8);
		assertEquals("Pending", profile.getText());
		// Pending and action cells must share one text size.
		assertEquals(profile.getTextSize(), keys.getTextSize(), 0);
		profile.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button confirms here. The screen is then rebuilt, so the cell is read again
		// from the new activity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		st = go(st);
		profile = cell(st, R.id.main_table, 1, 2);
		// A done step shows its date as dd-MM-yyyy and can no longer be clicked.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), profile.getText());
		assertFalse(profile.hasOnClickListeners());
		cell(st, R.id.main_table, 1, 8).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) d.findViewById(R.id.editTextDialogUserInput);
		// Confirming with an empty name puts the error on the dialog's field.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertEquals("Enter Name", String.valueOf(name.getError()));
		cell(st, R.id.main_table, 1, 8).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText("A B");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		JSONObject s4 = stages(pid).getJSONArray("stage4").getJSONObject(0);
		// The server stores the handover date in LocalDate's yyyy-MM-dd form, next to the name
		// given.
		assertEquals(LocalDate.now() + " A B", s4.getString("keys_handover") + " " + s4.getString("keys_handover_person"));
	}

	@Test
	public void addDetailsFollowsTpAndViewDetailsShowsTheOrder() throws Exception {
		// The status starts at 6 and must end at 7 after the screens below.
		String pid = order(6);
		TestApp.launch();
		String[] expect = { "PostEnquiries", "Production", "FinalSize", "FinalStage", "AllDetails" };
		for (int tp = 1; tp <= 5; tp++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), FinalSize.class)
					.putExtra("id", pid).putExtra("oid", "1").putExtra("tp", String.valueOf(Math.min(tp, 4)));
			FinalSize fs = Robolectric.buildActivity(FinalSize.class, in).setup().get();
			TestApp.idle();
			// tp 1 lists only the windows without a final size: none here, so back to the orders
			if (tp > 1) {
				// Column 7 of row 1 must read 2 under every tp.
				assertEquals("2", String.valueOf(cell(fs, R.id.main_table, 1, 7).getText()));
				choose(fs, R.id.main_table, 1, tp == 5 ? 0 : 1);
			}
			Intent next = shadowOf(fs).getNextStartedActivity();
			assertEquals(expect[tp - 1], next.getComponent().getShortClassName().replace(".", ""));
			// Production and FinalStage receive the window id as stgid.
			if (tp == 2 || tp == 4) {
				assertEquals(window(pid), next.getStringExtra("stgid"));
			}
		}
		assertEquals("7", status(pid));
	}
}
