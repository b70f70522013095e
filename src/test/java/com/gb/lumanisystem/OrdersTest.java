package com.gb.lumanisystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the list's first row and returns the screen it started, or null. */
	static Intent open(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.p_enquiries);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		TestApp.idle();
		return shadowOf(list).getNextStartedActivity();
	}

	static Intent choose(Activity list, int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestApp.idle();
		return shadowOf(list).getNextStartedActivity();
	}

	@Before
	public void schema() {
		Robolectric.buildActivity(GBSplash.class).create();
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
		p.onTouch(p.findViewById(R.id.newod_enq_post), null);
		assertEquals("175.0", text(p, R.id.edit12a_enq_post));
		assertEquals("135.0", text(p, R.id.edit12b_enq_post));
		assertEquals("28-2-2027", text(p, R.id.edit11c_enq_post));
		((Spinner) p.findViewById(R.id.edit13a_enq_post)).setSelection(1);
		TestApp.idle();
		assertEquals("Enter Cheque No.", text(p, R.id.txt13_post));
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
			Intent next = open(list);
			if (next == null) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				String title = shadowOf(d).getTitle().toString();
				if (s == 0) {
					next = choose(list, 1);
				} else if (s == 6) {
					next = choose(list, 2);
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
