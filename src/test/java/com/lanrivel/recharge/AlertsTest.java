/*
 * Checks notifications from two sources: HelloService's polling and pushes through
 * FirebaseMessagingService, run against the backend through the TestSupport helpers. texts and
 * withText pick notifications by title or by content. open replays a tap and reads what
 * DisplayNotificationActivity shows. The first test covers three things: notices are notified once
 * each, restarting the poller does not repeat them, and a failed recharge later appears as a
 * Failure Alert. The second test covers the manifest's routing of a push.
 */
package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** HelloService's polling, and the push service: each message becomes a notification that shows it. */
@RunWith(AppTestRunner.class)
public class AlertsTest {

	/**
	 * Collects the content of every current notification with exactly this title, in the order
	 * notifications() gives them. Duplicates are kept so that counts can reveal repeats.
	 */
	private static List<String> texts(String title) {
		List<String> texts = new ArrayList<String>();
		for (Notification n : notifications()) {
			if (title(n).equals(title))
				texts.add(content(n));
		}
		return texts;
	}

	/**
	 * Returns the first notification whose content matches exactly. Throwing AssertionError
	 * instead of returning null gives a clear failure rather than a NullPointerException in the
	 * caller's chained calls.
	 */
	private static Notification withText(String text) {
		for (Notification n : notifications()) {
			if (content(n).equals(text))
				return n;
		}
		throw new AssertionError("no notification says " + text);
	}

	/** Opens the notification's intent, as a tap does, and returns what the screen shows. */
	private static String open(Notification n) {
		// The intent saved inside the PendingIntent. The next line checks that it targets
		// DisplayNotificationActivity before a screen is built from it.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertStarted(DisplayNotificationActivity.class, intent);
		DisplayNotificationActivity screen = Robolectric.buildActivity(DisplayNotificationActivity.class, intent)
				.setup().get();
		return text(screen, R.id.message);
	}

	@Test
	public void eachNoticeAndFailureIsNotifiedOnce() throws Exception {
		logIn("shop1", "shop123");
		// logIn runs first so an account is stored before the service starts. startCommand(0, 1)
		// passes no flags and start id 1.
		ServiceController<HelloService> service = Robolectric.buildService(HelloService.class).create().startCommand(0, 1);
		String title = "Brightline Mobile Alert !";
		waitFor("the notices", () -> !texts(title).isEmpty());
		List<String> notices = List.of("Server maintenance tonight from 11 PM to 12 AM.",
				"Aaj raat 11 baje se 12 baje tak server band rahega.",
				"Aaje raate 11 thi 12 vagya sudhi server bandh raheshe.",
				"Gas bills can now be paid from the Gas tile.");
		// Both size and set are checked. Equal sets alone would let a notice appear twice, and
		// equal sizes alone would let a wrong notice stand in for a right one. Together, with four
		// distinct notices, they prove each appears exactly once.
		assertEquals(notices.size(), texts(title).size());
		assertEquals(new HashSet<String>(notices), new HashSet<String>(texts(title)));

		// A recharge posted straight to the backend, outside the app. Its message is later
		// expected under the Failure Alert title.
		String failure = backend("Recharge.php", "username", "shop1", "password", "shop123", "operator", "Vi",
				"mobileno", "9876500000", "amount", "888888").getString("message");
		service.startCommand(0, 2); // a second start adds no second poller: no poll before the 30 s are up
		idleFor(3000);
		// After three idle seconds there is still no Failure Alert, which shows the second start
		// did not trigger an extra poll.
		assertFalse(texts("Failure Alert !").contains(failure));
		service.destroy();

		unreachable(() -> { // a poll that fails keeps the notices seen
			ServiceController<HelloService> failing = Robolectric.buildService(HelloService.class).create()
					.startCommand(0, 1);
			waitFor("the failed poll", () -> !ShadowLog.getLogsForTag("InputStream").isEmpty());
			failing.destroy();
		});
		// A new service must report the failure. As the next check shows, it must not report again
		// the four notices already notified.
		service = Robolectric.buildService(HelloService.class).create().startCommand(0, 1);
		waitFor("the failure", () -> texts("Failure Alert !").contains(failure));
		assertEquals(notices.size(), texts(title).size());
		service.destroy();

		// Tapping either kind of notification must open the display screen showing exactly the
		// notified text.
		assertEquals(failure, open(withText(failure)));
		assertEquals(notices.get(0), open(withText(notices.get(0))));
	}

	@Test
	public void aPushBecomesANotification() {
		// setPackage limits the query to this app, so the lookup below proves the manifest routes
		// the messaging action to the app's own FirebaseMessagingService.
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
		assertEquals(FirebaseMessagingService.class.getName(),
				app().getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name);

		push.putExtra("message", "Your DTH offer ends today");
		// The push is delivered by starting the service with the intent. Its message extra is
		// expected as the content of a notification with its own title.
		Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 1);
		Notification n = withText("Your DTH offer ends today");
		assertEquals("Lanrivel Recharge Alert !", title(n));
		assertEquals("Your DTH offer ends today", open(n));
	}
}
