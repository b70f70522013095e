/*
 * Robolectric tests that drive the complaint and master-item screens from Main, against a backend
 * started once for the class. Setup stores one enquiry so that the complaint form has a project to
 * offer. Each test first logs user 1 out on the server, so that the next login succeeds. The tests
 * follow a complaint from posting through listing, viewing and deleting. They check that a master
 * item is listed under its type and offered by AddEnquiry's colour spinner, and that empty texts
 * raise errors without leaving the screen.
 */
package com.gb.lumanisystem;

import static com.gb.lumanisystem.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Complaints and master lists, from the app's start against stubs/backend.py. */
@RunWith(RobolectricTestRunner.class)
public class ComplainOthersTest {
	@BeforeClass
	public static void up() throws Exception {
		startBackend();
		// This enquiry is project "1", the value the complaint form's project spinner is expected
		// to select first.
		call("store_enquiry", "{\"user_id\":\"1\",\"site_name\":\"Lake_View\",\"client_name\":\"Mehta\"}");
	}

	@AfterClass
	public static void down() throws Exception {
		stopBackend();
	}

	@Before
	public void logout() throws Exception {
		// Backend state, including the login, outlives each test, so every test starts from a
		// logged-out user.
		call("user_logout", "1");
	}

	static ListView list(android.app.Activity a, int id) {
		// The generic findViewById lets callers read the adapter without a cast.
		return a.findViewById(id);
	}

	/** The send button of AddOthers' form, which has no id: the last view of the name's row. */
	static void sendOthers(AddOthers a) {
		ViewGroup form = (ViewGroup) a.findViewById(R.id.edit1_others).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		// Lets the send's background work finish before the caller looks for the next screen.
		idle();
	}

	@Test
	public void complaintIsListedViewedAndDeleted() throws Exception {
		Main main = login("admin", "admin");
		main.goviewcomplains(null);
		AddComplain add = next(main);
		assertEquals("1", ((Spinner) add.findViewById(R.id.cmp_pnum)).getSelectedItem());
		type(add, R.id.compain_txt, "Frame leaks");
		// Posting reopens AddComplain, so the list is checked on the new instance.
		click(add, R.id.btn_post_enq);
		AddComplain again = next(add);
		ListView lv = list(again, R.id.s_complain);
		assertEquals(1, lv.getAdapter().getCount());
		// The list item is a map in which the complaint text sits under "cname".
		assertEquals("Frame leaks", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("cname"));
		lv.performItemClick(null, 0, 0);
		ViewComplain view = next(again);
		assertEquals("Frame leaks", ((TextView) view.findViewById(R.id.cdetails_2)).getText().toString());
		assertEquals("admin", ((TextView) view.findViewById(R.id.cdetails_4)).getText().toString());
		// user_type 1 maps through Utils.utype to usrs[0], "Adminstrator", spelled as the app has
		// it.
		assertEquals("Adminstrator", ((TextView) view.findViewById(R.id.cdetails_5)).getText().toString());
		((ViewGroup) view.findViewById(R.id.cdetails_5).getParent()).getChildAt(5).performClick();
		// The unlabelled delete button is the sixth child of the details' container. Confirming
		// the dialog deletes the complaint and returns to an empty AddComplain list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AddComplain after = next(view);
		assertEquals(0, list(after, R.id.s_complain).getAdapter().getCount());
		// a complaint by a user added after this login, so not among the cached users
		call("store_user", "{\"fname\":\"ravi\",\"pwd\":\"p\",\"email\":\"ravi@example.com\",\"mobile\":\"1\",\"utype\":\"ASM\"}");
		call("add_complain", "{\"project_no\":\"1\",\"complain\":\"Glass cracked\",\"user\":\"ravi\"}");
		main.goviewcomplains(null);
		AddComplain again2 = next(main);
		list(again2, R.id.s_complain).performItemClick(null, 0, 0);
		// The details still show "ravi" even though that user is not in the app's user cache.
		assertEquals("ravi", ((TextView) next(again2).findViewById(R.id.cdetails_4)).getText().toString());
	}

	@Test
	public void masterItemIsListedUnderItsTypeAndOfferedByItsSpinner() {
		Main main = login("admin", "admin");
		main.goaddothers(null);
		AddOthers add = next(main);
		type(add, R.id.edit1_others, "Walnut");
		((Spinner) add.findViewById(R.id.edit6_others)).setSelection(0);
		// Spinner position 0 is the type that the list then labels "Profile Color".
		sendOthers(add);
		AddOthers again = next(add);
		Map<?, ?> item = (Map<?, ?>) list(again, R.id.w_others).getAdapter().getItem(0);
		assertEquals("Walnut", item.get("uname"));
		assertEquals("Profile Color", item.get("cname"));
		main.goaddenquiry(null);
		Spinner colours = next(main).findViewById(R.id.edit30_enq);
		// The new item heads the AddEnquiry colour spinner, which shows that the saved master list
		// feeds the enquiry form.
		assertEquals("Walnut", colours.getAdapter().getItem(0));
	}

	@Test
	public void emptyTextsShowTheirErrors() {
		Main main = login("admin", "admin");
		main.goviewcomplains(null);
		AddComplain complain = next(main);
		click(complain, R.id.btn_post_enq);
		// An empty complaint sets an error on the text field and starts no activity.
		assertNotNull(((TextView) complain.findViewById(R.id.compain_txt)).getError());
		assertNull(shadowOf(complain).getNextStartedActivity());
		main.goaddothers(null);
		AddOthers others = next(main);
		sendOthers(others);
		assertNotNull(((TextView) others.findViewById(R.id.edit1_others)).getError());
		assertNull(shadowOf(others).getNextStartedActivity());
	}
}
