package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LoginTest {

	@Test
	public void storesTheLoginAndOpensHome() {
		assertStarted(HomeActivity.class, logIn("admin", "admin123"));
		assertEquals("admin", prefs().getString("loginuser", null));
		assertEquals("admin123", prefs().getString("loginpwd", null));
		assertFalse(prefs().getString("tokenrec", "").isEmpty());
		assertEquals("1", prefs().getString("usertype_id", null));
		assertEquals("1,2,3,5,6,7,8,9,10,11", prefs().getString("myservices", null));
		assertEquals("Distributor,Retailer", prefs().getString("utypes", null));
		assertEquals("Ahmedabad,Surat,Vadodara", prefs().getString("cities", null));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "admin");
		type(login, R.id.password, "nope");
		assertEquals("Wrong User", clickForAlert(login, R.id.BTN_OK));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(prefs().getString("tokenrec", null));
	}
}
