package com.gb.lumanisystem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts stubs/backend.py, launches the app and prints the screen reached;
 * with -Dlogin=user:password it logs in on the login screen first. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@BeforeClass
	public static void start() throws Exception {
		TestApp.startBackend();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestApp.stopBackend();
	}

	@Test
	public void launch() {
		String login = System.getProperty("login", "");
		Activity reached = login.contains(":") ? TestApp.login(login.split(":")[0], login.split(":", 2)[1]) : TestApp.launch();
		System.out.println("Screen: " + reached.getClass().getSimpleName() + " (" + reached.getTitle() + ")");
		print(reached.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println("  " + v.getClass().getSimpleName() + ": " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
