package com.lanrivel.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** What the tests share: logging in through the app, waiting for its calls, asking the backend. */
final class TestSupport {

	/** What a screen tells when its call fails. */
	static final String FAILED = "Request failed, please try again";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds; the app's calls run on background threads. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for a while, to see that nothing comes. */
	static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the time to pass", () -> System.currentTimeMillis() >= end);
	}

	/** Runs the steps with every call to the backend dropped unanswered, as on a failing network. */
	static void unreachable(Runnable steps) {
		Backend.unreachable = true;
		try {
			steps.run();
		} finally {
			Backend.unreachable = false;
		}
	}

	/** Clicks the button and returns the toast that it brings, at once or after a call. */
	static String clickForToast(Activity activity, int button) {
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through LoginActivity, as a user does, and returns the activity it opened. */
	static Intent logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.BTN_OK).performClick();
		waitFor("the login", login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the button and returns the message of the alert that the server's answer brings. */
	static String clickForAlert(Activity activity, int button) {
		ShadowAlertDialog.reset();
		activity.findViewById(button).performClick();
		waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	/** Moves the focus away from a field, as a user leaving it does. */
	static void leave(Activity activity, int field, int next) {
		activity.findViewById(field).requestFocus();
		activity.findViewById(next).requestFocus();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static String content(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Posts a form straight to the stand-in backend, to see its state. */
	static JSONObject backend(String endpoint, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/Android/" + endpoint).openConnection();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static String balance(String mobile) throws Exception {
		return backend("GetUserInfo.php", "username", "admin", "password", "admin123", "mobileno", mobile)
				.getString("balance");
	}

	static void assertStarted(Class<?> expected, Intent intent) {
		assertTrue("no activity was started", intent != null);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}
}
