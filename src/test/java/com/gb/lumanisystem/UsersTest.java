/*
 * Drives user management and password changes through the app's screens against stubs/backend.py,
 * started once for the class. Before each test admin's backend session is ended, so each login
 * through TestApp starts fresh. users() and row() reach the user list and click a row by its shown
 * name. fill() types the five add-user fields in order. Tests that change shared backend data
 * either restore it, as the password test does, or restart the backend.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Users and password, from the app's start against stubs/backend.py. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
	@BeforeClass
	public static void up() throws Exception {
		startBackend();
	}

	@AfterClass
	public static void down() throws Exception {
		stopBackend();
	}

	@Before
	public void logout() throws Exception {
		// User id 1 is admin. Without this call, a session left open by the previous test would
		// make this test's login be refused.
		call("user_logout", "1");
	}

	static AddUsers users() {
		Main main = login("admin", "admin");
		// goviewusers is called directly with a null view, the same way addUserListsIt calls
		// goaddusers.
		main.goviewusers(null);
		return next(main);
	}

	/** Clicks the row of the list whose title is the given text and returns it (null when none is). */
	static Map<?, ?> row(Activity a, int list, String title) {
		ListView lv = a.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) lv.getAdapter().getItem(i);
			if (item.get("uname").equals(title)) {
				lv.performItemClick(null, i, 0);
				return item;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The texts go in this order: name, password, confirmation, email and mobile. Fewer than five
	 * texts throws ArrayIndexOutOfBoundsException.
	 */
	static void fill(Activity a, String... texts) {
		int[] ids = {R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5};
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], texts[i]);
		}
	}

	@Test
	public void addUserListsIt() {
		Main main = login("admin", "admin");
		main.goaddusers(null);
		AddUsers add = next(main);
		fill(add, "asha rao", "pw1", "pw1", "asha@example.com", "9111111111");
		((Spinner) add.findViewById(R.id.edit6)).setSelection(1);
		click(add, R.id.btnAddLogin);
		AddUsers list = next(add);
		assertNotNull(row(list, R.id.w_users, "ASHA_RAO"));
		UserDetails details = next(list);
		assertEquals("asha@example.com", text(details, R.id.udetails_3));
		assertEquals("Cordinator", text(details, R.id.udetails_5));
	}

	@Test
	public void userDetailsEnquiriesAndDelete() throws Exception {
		call("store_user", "{\"fname\":\"ravi\",\"pwd\":\"p\",\"email\":\"ravi@example.com\",\"mobile\":\"1\",\"utype\":\"Sales_Person\"}");
		String uid = "";
		// Looks up the new user's id by username. If none is found, uid stays empty.
		JSONArray all = new JSONObject(call("get_users")).getJSONArray("users");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("username").equals("ravi")) {
				uid = all.getJSONObject(i).getString("user_id");
			}
		}
		call("store_enquiry", "{\"user_id\":\"" + uid + "\",\"site_name\":\"Lake_View\",\"client_name\":\"Mehta\"}");
		AddUsers list = users();
		row(list, R.id.w_users, "RAVI");
		UserDetails details = next(list);
		assertEquals("Sales_Person", text(details, R.id.udetails_5));
		click(details, R.id.btnAddLogin_enq);
		UserEnquies enquiries = next(details);
		// The enquiry row titled "1" opens PostDetails with the enquiry id and site name as
		// extras.
		assertNotNull(row(enquiries, R.id.u_enquiries, "1"));
		Intent open = shadowOf(enquiries).getNextStartedActivity();
		assertEquals(PostDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("Lake_View", open.getStringExtra("site_name"));

		// The earlier user list screen is reused to open a fresh details screen. Confirming the
		// delete dialog leads to a list that no longer has the user.
		row(list, R.id.w_users, "RAVI");
		details = next(list);
		click(details, R.id.btnAddLogin_enq_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(row(next(details), R.id.w_users, "RAVI"));
	}

	@Test
	public void editUserUpdatesTheList() throws Exception {
		call("store_user", "{\"fname\":\"mina\",\"pwd\":\"p\",\"email\":\"mina@example.com\",\"mobile\":\"1\",\"utype\":\"ASM\"}");
		AddUsers list = users();
		row(list, R.id.w_users, "MINA");
		UserDetails details = next(list);
		click(details, R.id.btnAddLogin_enq_edit);
		EditUser edit = next(details);
		// The edit spinner starts on the stored type. Item 2 then saves as Site_Engineer, which
		// shows in the list's cname.
		assertEquals("ASM", ((Spinner) edit.findViewById(R.id.edit6_edit)).getSelectedItem());
		type(edit, R.id.edit5_edit, "9333333333");
		((Spinner) edit.findViewById(R.id.edit6_edit)).setSelection(2);
		click(edit, R.id.btnAddLogin_edit);
		AddUsers after = next(edit);
		Map<?, ?> mina = row(after, R.id.w_users, "MINA");
		assertEquals("9333333333", mina.get("mobile"));
		assertEquals("Site_Engineer", mina.get("cname"));

		details = next(after);
		click(details, R.id.btnAddLogin_enq_edit);
		edit = next(details);
		// Another account's email is refused on the field, and no screen is started.
		type(edit, R.id.edit4_edit, "admin@example.com");
		click(edit, R.id.btnAddLogin_edit);
		assertEquals("Oops! This Email Already Registered", ((TextView) edit.findViewById(R.id.edit4_edit)).getError().toString());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// the update fails: the check is answered, then the backend is gone
		type(edit, R.id.edit4_edit, "mina@example.com");
		edit.findViewById(R.id.btnAddLogin_edit).performClick();
		stopBackend();
		idle();
		// startBackend gives later tests a new, empty database file.
		startBackend();
		assertEquals("User Not Updated!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		Main main = login("admin", "admin");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pwd));
		ChangePwd change = next(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		type(change, R.id.pwdedit1, "admin");
		type(change, R.id.pwdedit2, "secret");
		type(change, R.id.pwdedit3, "secret");
		click(change, R.id.btnpwd);
		assertTrue(change.isFinishing());
		assertEquals("secret", Main.getDefaults("password", change));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
		idle();
		try {
			assertTrue(login("admin", "secret") instanceof Main);
		} finally {
			// Runs even if the login fails, putting admin's password back so the other tests'
			// admin logins keep working.
			call("update_password", "{\"user_id\":\"1\",\"pwd\":\"admin\"}");
		}
	}

	@Test
	public void formChecks() {
		// Each bad input marks one field's error without starting a screen: a mismatched
		// confirmation marks edit3, "x@" marks edit4, and admin's own email counts as already
		// registered. On the password screen, a wrong current password marks pwdedit1, and
		// mismatched new passwords mark pwdedit3 and keep the screen open.
		Main main = login("admin", "admin");
		main.goaddusers(null);
		AddUsers add = next(main);
		fill(add, "x", "a", "b", "x@example.com", "1");
		click(add, R.id.btnAddLogin);
		assertNotNull(((TextView) add.findViewById(R.id.edit3)).getError());
		fill(add, "x", "a", "a", "x@", "1");
		click(add, R.id.btnAddLogin);
		assertEquals("Please Enter Valid Email", ((TextView) add.findViewById(R.id.edit4)).getError().toString());
		fill(add, "x", "a", "a", "admin@example.com", "1");
		click(add, R.id.btnAddLogin);
		assertEquals("Oops! This Email Already Registered", ((TextView) add.findViewById(R.id.edit4)).getError().toString());
		assertNull(shadowOf(add).getNextStartedActivity());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pwd));
		ChangePwd change = next(main);
		type(change, R.id.pwdedit1, "wrong");
		click(change, R.id.btnpwd);
		assertNotNull(((TextView) change.findViewById(R.id.pwdedit1)).getError());
		type(change, R.id.pwdedit1, "admin");
		type(change, R.id.pwdedit2, "n1");
		type(change, R.id.pwdedit3, "n2");
		click(change, R.id.btnpwd);
		assertNotNull(((TextView) change.findViewById(R.id.pwdedit3)).getError());
		assertFalse(change.isFinishing());
	}
}
