/*
 * Checks where the launcher activity leads on a fresh app start, with TestApp.launch idling the
 * splash and then opening whatever screen it started. With no stored login the run reaches
 * WindaLogin, and the app database then holds 13 tables whose names begin with winda_. With a
 * login row and a cached user_type already in place, the run reaches Main.
 */
package com.gb.lumanisystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GBSplashTest {

	@Test
	public void startCreatesSchemaAndOpensLoginWithoutStoredLogin() {
		Activity reached = TestApp.launch();
		assertTrue(reached instanceof WindaLogin);
		SQLiteDatabase db = reached.openOrCreateDatabase("lumanisystems", 0, null);
		// The LIKE pattern keeps the count to the app's own tables, so SQLite's internal tables
		// are never counted.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'winda_%'", null);
		assertEquals(13, c.getCount());
	}

	@Test
	public void startOpensMainWhenLoginIsStored() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("lumanisystems", 0, null);
		// The login table and its row are written before launch, so the splash starts against a
		// database that already holds a login.
		db.execSQL("CREATE TABLE winda_login(user_id VARCHAR, user_type VARCHAR , password VARCHAR)");
		db.execSQL("INSERT INTO winda_login VALUES('1','1','admin')");
		Main.setDefaults("user_type", "1", RuntimeEnvironment.getApplication());
		assertTrue(TestApp.launch() instanceof Main);
	}
}
