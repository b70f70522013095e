/*
 * Robolectric tests that run with no backend at all, reading only the cache that start() writes
 * into the app's database. With no server answering, the tests check that the enquiry and order
 * lists still show cached rows, both when loading fails and when offline. They also check that
 * failed saves and updates leave the forms open with the matching toast, and that the export
 * writes enquiry and order columns. start() stores a login in winda_login and in Main's defaults
 * before launch, then fills the cache tables.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Rules of the enquiry lists and export, on the app's cache with no backend to answer. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryCacheTest {

	@Test
	public void listsKeepTheCacheWhenOfflineOrWhenTheLoadFails() {
		Main m = start();
		AddEnquiry a = open(m);
		Map<?, ?> order = (Map<?, ?>) ((ListView) a.findViewById(R.id.p_enquiries)).getItemAtPosition(0);
		// Enquiry 7's cached order is listed in the orders list with its status shown as text.
		assertEquals("Production Manager", order.get("status"));
		m.goviewposts(null);
		PostEnquiries p = next(m);
		idle();
		assertEquals(1, ((ListView) p.findViewById(R.id.p_enquiries)).getCount());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		for (AddEnquiry shown : new AddEnquiry[]{a, open(m)}) {
			ListView lv = shown.findViewById(R.id.w_enquiries);
			assertEquals(1, lv.getCount());
			// Enquiry 7 has an order, so only enquiry 8 is left in the enquiries list, both on the
			// open screen and on one reopened while offline.
			assertEquals("8", ((Map<?, ?>) lv.getItemAtPosition(0)).get("content_id"));
		}
		assertEquals("No Network Connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formsKeepTheirEntriesWhenTheEnquiryIsNotStored() {
		Main m = start(); // no colours cached, no server answering
		m.goaddenquiry(null);
		AddEnquiry a = next(m);
		EnquiriesTest.form(a);
		click(a, R.id.btnAddEnq);
		// The save fails, the toast reports it and no screen is started.
		assertEquals("Enquiry Not Saved!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Opens cached enquiry 8 for editing, which needs no server.
		EnquiryDetails e = next(EnquiriesTest.open(open(m), R.id.w_enquiries, "8"));
		click(e, R.id.btn_edit_enq);
		EditEnquiry ed = next(e);
		EnquiriesTest.frame();
		click(ed, R.id.btnAddEnq_edit);
		assertEquals("Enquiry Not Updated!", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(ed, R.id.btnAddEnq_edit);
		// Offline, the update is refused with the network toast, and the form stays open.
		assertEquals("No Network Connection!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ed).getNextStartedActivity());
	}

	@Test
	public void exportWritesTheColumnsOfEnquiryAndOrder() throws Exception {
		open(start()).onOptionsItemSelected(new RoboMenuItem(R.id.action_excel));
		File dir = new File(Environment.getExternalStorageDirectory(), "lumani");
		Sheet s = Workbook.getWorkbook(dir.listFiles()[0]).getSheet(0);
		// A header row plus one row each for enquiries 7 and 8.
		assertEquals(3, s.getRows());
		// Row 1 is enquiry 7. Its date 2026-03-05 is split into 05, 03 and 2026, and asm 11 and
		// sales manager 12 appear as the cached usernames asm_x and sm_y. The order's yyyy-MM-dd
		// dates appear as dd-MM-yyyy, so 2026-12-20 becomes 20-12-2026.
		String[] posted = {"05", "03", "2026", "asm_x", "sm_y", "", "Arch", "7", "Cli", "Production Manager Level-6", "1000",
				"", "", "", "20-12-2026", "01-12-2026", "500", "", "Project", "White", "Black", "19-12-2026", "01-12-2026"};
		for (int col = 0; col < posted.length; col++) {
			assertEquals("column " + col, posted[col], s.getCell(col, 1).getContents());
		}
		// Enquiry 8 has no order, so its status column and its hardware colour column stay empty.
		assertEquals("", s.getCell(9, 2).getContents());
		assertEquals("", s.getCell(20, 2).getContents());
	}

	/** Starts the app with a stored login and a filled cache. */
	static Main start() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("lumanisystems", 0, null);
		// The stored login must exist before launch, so that Main starts as user 1 without asking
		// for one.
		db.execSQL("CREATE TABLE winda_login(user_id VARCHAR, user_type VARCHAR , password VARCHAR)");
		db.execSQL("INSERT INTO winda_login VALUES('1','1','admin')");
		Main.setDefaults("user_id", "1", RuntimeEnvironment.getApplication());
		Main.setDefaults("user_type", "1", RuntimeEnvironment.getApplication());
		Main m = (Main) launch();
		// The cache rows go in after launch(), once Main has opened the database that holds these
		// tables.
		db.execSQL("INSERT INTO winda_users (user_id,username) VALUES('11','asm_x'),('12','sm_y')");
		db.execSQL("INSERT INTO winda_enquiry (project_number,site_name,client_name,architect_name,asm,sales_manager,dealer,date,time,type,md,sales_head,ste,user_id)"
				+ " VALUES('7','Site','Cli','Arch','11','12','No Dealer','2026-03-05','10:00:00','1','','','','1'),('8','Site2','Cli2','','','','','2026-03-06','10:00:00','0','','','','1')");
		db.execSQL("INSERT INTO winda_post_enquiries (order_id,project_number,user_id,profile_color,hardware_color,profile_value,advance,status,date,time,site_name,approx_date_of_ready)"
				+ " VALUES('3','7','1','White','Black','1000','500','9','2026-12-01','11:00:00','Site','2026-12-20')");
		return m;
	}

	static AddEnquiry open(Main m) {
		m.goviewenquiry(null);
		AddEnquiry a = next(m);
		idle();
		return a;
	}
}
