package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LaunchTest {

	private static Dispatcher launch() {
		return Robolectric.buildActivity(Dispatcher.class).setup().get();
	}

	@Test
	public void withoutNetworkItNotifiesAndEnds() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Dispatcher d = launch();
		assertTrue(d.isFinishing());
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		Notification n = notifications().get(0);
		assertEquals("Lanrivel Recharge Alert !", title(n));
		assertEquals("No Internet Connection Available..", content(n));
	}

	@Test
	public void routesByTheStoredLogin() {
		assertStarted(LoginActivity.class, shadowOf(launch()).getNextStartedActivity());

		assertStarted(HomeActivity.class, logIn("admin", "admin123"));
		assertStarted(HomeActivity.class, shadowOf(launch()).getNextStartedActivity());

		prefs().edit().putString("loginuser", "").commit();
		assertStarted(LoginActivity.class, shadowOf(launch()).getNextStartedActivity());
	}
}
