package com.gb.lumanisystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: runs the app from its launcher activity, against stubs/backend.py. */
public class TestApp {
	static Process backend;

	/** Starts the backend stand-in with an empty database on the address stubs/hosts gives backend.example. */
	public static void startBackend() throws Exception {
		String host = InetAddress.getByName("backend.example").getHostAddress();
		File db = File.createTempFile("backend", ".db");
		db.delete();
		db.deleteOnExit();
		backend = new ProcessBuilder("python3", "stubs/backend.py", "--host", host, "--db", db.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket(host, 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("backend did not start");
	}

	public static void stopBackend() throws InterruptedException {
		backend.destroy();
		backend.waitFor();
	}

	/** Asks the backend stand-in directly (for a test's setup): name, then each parameter URL-encoded. */
	public static String call(String name, String... params) throws IOException {
		StringBuilder url = new StringBuilder("http://backend.example/app/appsystem/" + name);
		for (String p : params) {
			url.append('/').append(URLEncoder.encode(p, "UTF-8"));
		}
		return get(url.toString());
	}

	/** Requests a URL of the stand-in (its API or its web pages' submit URLs) and returns the answer. */
	public static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Starts the app, logs in on its login screen and returns the dashboard. */
	public static Main login(String user, String password) {
		Activity login = launch();
		type(login, R.id.etUserName, user);
		type(login, R.id.etPass, password);
		click(login, R.id.btnSingIn);
		return next(login);
	}

	/** Runs AsyncTasks in place and their results on the next idle(). */
	public static void syncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app as the launcher does and returns the screen reached after the splash. */
	public static Activity launch() {
		syncTasks();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.gb.lumanisystem");
		Activity splash = Robolectric.buildActivity(GBSplash.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** Opens the screen that the given one started last and has not been opened yet. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}
}
