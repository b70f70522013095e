/*
 * Drives login, the dashboard and logout through the real screens against stubs/backend.py, which
 * start() runs once for the class and seeds with three more users beside admin. The helpers count
 * rows in the app's local tables, press the logout menu item and collect the visible buttons.
 * Every test that reaches Main logs out through logout(), which clears the local caches and ends
 * the backend session. The wrong-password and blocked answers in loginAnswers are asserted on the
 * password field's error.
 */
package com.gb.lumanisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Log in, the dashboard and log out, against stubs/backend.py. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void start() throws Exception {
		TestApp.startBackend();
		// With admin already in the backend, these three users bring the total to four, which is
		// what loginFillsCachesAndOpensMain expects in winda_users. Their utype values pick the
		// dashboard sections checked later.
		TestApp.call("store_user", "{\"fname\":\"cord\",\"pwd\":\"c1\",\"email\":\"cord@example.com\",\"mobile\":\"1\",\"utype\":\"Cordinator\"}");
		TestApp.call("store_user", "{\"fname\":\"dealer\",\"pwd\":\"d1\",\"email\":\"dealer@example.com\",\"mobile\":\"2\",\"utype\":\"Dealer\"}");
		TestApp.call("store_user", "{\"fname\":\"sales\",\"pwd\":\"s1\",\"email\":\"sales@example.com\",\"mobile\":\"3\",\"utype\":\"Sales_Person\"}");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestApp.stopBackend();
	}

	/**
	 * Opens the app database by its fixed name and counts a table's rows with queryNumEntries. The
	 * long result is cast to int, which is plenty for these small caches.
	 */
	static int count(Activity a, String table) {
		SQLiteDatabase db = a.openOrCreateDatabase("lumanisystems", 0, null);
		return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
	}

	static Activity logout(Main main) {
		// The menu item goes straight to onOptionsItemSelected. idle() lets the logout's posted
		// work finish before TestApp.next opens the screen it started, which is WindaLogin in
		// logoutClearsCachesAndPreferencesAndAllowsLoginAgain.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
		TestApp.idle();
		return TestApp.next(main);
	}

	/**
	 * Walks the view tree depth first in child order, so the list follows layout order, and the
	 * dashboard test's expected list of class names depends on that. A shown Button is collected
	 * without descending, and hidden buttons are skipped.
	 */
	static void buttons(View v, List<Button> out) {
		if (v instanceof Button && v.isShown()) {
			out.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void loginFillsCachesAndOpensMain() {
		Main main = TestApp.login("admin", "admin");
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("1", Main.getDefaults("user_id", c));
		assertEquals("admin", Main.getDefaults("username", c));
		assertEquals("1", Main.getDefaults("user_type", c));
		assertEquals("admin", Main.getDefaults("password", c));
		assertEquals(1, count(main, "winda_login"));
		assertEquals(4, count(main, "winda_users"));
		logout(main);
	}

	@Test
	public void dashboardShowsSectionsByUserTypeAndEachButtonOpensItsScreen() {
		Main admin = TestApp.login("admin", "admin");
		// Each id gives one letter in visibility(): V when the view is VISIBLE, G otherwise. For
		// admin, only rl9_btn is not visible.
		int[] rows = {R.id.rl1_btn, R.id.rl2_btn, R.id.rl3_btn, R.id.rl4_btn, R.id.rl5_btn, R.id.rl7_btn, R.id.rl8_lay, R.id.rl9_btn};
		assertEquals("VVVVVVVG", visibility(admin, rows));
		List<Button> shown = new ArrayList<>();
		buttons(admin.findViewById(android.R.id.content), shown);
		List<String> opened = new ArrayList<>();
		// Each click only records an intent, so admin stays the current screen.
		// getNextStartedActivity takes that intent off the queue, which lets the next click be
		// read on its own.
		for (Button b : shown) {
			b.performClick();
			opened.add(shadowOf(admin).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[.AddUsers, .AddUsers, .AddComplain, .AddOthers, .AddEnquiry, .AddEnquiry, .PostEnquiries, .Search]", opened.toString());
		logout(admin);

		Main cord = TestApp.login("cord", "c1");
		// For the Cordinator account only rl5_btn, rl8_lay and rl9_btn show. The Dealer account
		// shows a different set, so the sections follow the user type.
		assertEquals("GGGGVGVV", visibility(cord, rows));
		logout(cord);
		Main dealer = TestApp.login("dealer", "d1");
		assertEquals("GVGVVVVG", visibility(dealer, rows));
		logout(dealer);
	}

	static String visibility(Activity a, int[] ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
		}
		return s.toString();
	}

	@Test
	public void logoutClearsCachesAndPreferencesAndAllowsLoginAgain() {
		Main main = TestApp.login("admin", "admin");
		Activity reached = logout(main);
		assertTrue(reached instanceof WindaLogin);
		// TestApp.next has already taken the login intent, so a null here means logout started
		// only that one screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, count(reached, "winda_login"));
		assertEquals(0, count(reached, "winda_users"));
		// After logout the cached user_id reads as an empty string.
		assertEquals("", Main.getDefaults("user_id", reached));
		TestApp.type(reached, R.id.etUserName, "admin");
		TestApp.type(reached, R.id.etPass, "admin");
		TestApp.click(reached, R.id.btnSingIn);
		logout(TestApp.next(reached));
	}

	@Test
	public void loginAnswers() throws Exception {
		WindaLogin login = (WindaLogin) TestApp.launch();
		EditText pwd = login.findViewById(R.id.etPass);
		TestApp.type(login, R.id.etUserName, "sales");
		// Five wrong passwords for one account: the first four answer "incorrect" and the fifth
		// blocks it. After each answer the progress dialog is closed. Even the right password then
		// gets the blocked error and starts no screen.
		for (int i = 1; i <= 5; i++) {
			TestApp.type(login, R.id.etPass, "wrong");
			TestApp.click(login, R.id.btnSingIn);
			assertFalse(login.dialog.isShowing());
			assertEquals(i < 5 ? "Email or Password Incorrect!" : "This Account is Blocked!", pwd.getError().toString());
		}
		TestApp.type(login, R.id.etPass, "s1");
		TestApp.click(login, R.id.btnSingIn);
		assertEquals("This Account is Blocked!", pwd.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// another account counts its own wrong tries, also across a restart of the app
		for (int i = 1; i <= 5; i++) {
			// On the third try a new WindaLogin is launched, and its password field is fetched
			// again. Tries 3 to 5 therefore go to a fresh screen, and the fifth still blocks.
			if (i == 3) {
				login = (WindaLogin) TestApp.launch();
				pwd = login.findViewById(R.id.etPass);
			}
			TestApp.type(login, R.id.etUserName, "dealer");
			TestApp.type(login, R.id.etPass, "wrong");
			TestApp.click(login, R.id.btnSingIn);
			assertEquals(i < 5 ? "Email or Password Incorrect!" : "This Account is Blocked!", pwd.getError().toString());
		}

		// Opening a session for this account directly on the backend makes the app's login answer
		// "already logined" instead of opening Main. The user_logout call afterwards closes that
		// session again.
		TestApp.call("user_login", "{\"uname\":\"cord\",\"pwd\":\"c1\",\"block\":\"0\"}");
		TestApp.type(login, R.id.etUserName, "cord");
		TestApp.type(login, R.id.etPass, "c1");
		TestApp.click(login, R.id.btnSingIn);
		assertEquals("This Account is already logined!", pwd.getError().toString());
		assertFalse(login.dialog.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		TestApp.call("user_logout", "2");

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click ends in a toast instead of a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		TestApp.click(login, R.id.btnSingIn);
		assertEquals("No Network Connection!", ShadowToast.getTextOfLatestToast());
	}
}
