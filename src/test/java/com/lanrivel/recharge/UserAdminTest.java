package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Create Package and Create User, which offers the packages made. */
@RunWith(AppTestRunner.class)
public class UserAdminTest {

	@Before
	public void logInAsAdmin() {
		logIn("admin", "admin123");
	}

	private static CreateUserActivity createUser() {
		CreateUserActivity screen = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
		waitFor("the packages", () -> ((Spinner) screen.findViewById(R.id.packages)).getAdapter() != null);
		return screen;
	}

	private static String selected(Activity screen, int spinner) {
		return String.valueOf(((Spinner) screen.findViewById(spinner)).getSelectedItem());
	}

	@Test
	public void aNewPackageIsOfferedWhenCreatingAUser() {
		CreatePackageActivity screen = Robolectric.buildActivity(CreatePackageActivity.class).setup().get();
		type(screen, R.id.package_name, "Gold");
		((Spinner) screen.findViewById(R.id.usertype)).setSelection(1);
		assertEquals("Package Gold created", clickForAlert(screen, R.id.BTN_OK));
		assertEquals("", text(screen, R.id.package_name));
		assertEquals("Distributor", selected(screen, R.id.usertype));

		type(screen, R.id.package_name, "Gold");
		assertEquals("Package Gold already exists", clickForAlert(screen, R.id.BTN_OK));

		Spinner packages = (Spinner) createUser().findViewById(R.id.packages);
		assertEquals(2, packages.getCount());
		assertEquals("Gold", packages.getItemAtPosition(1));
	}

	@Test
	public void aPackageNeedsAName() {
		CreatePackageActivity screen = Robolectric.buildActivity(CreatePackageActivity.class).setup().get();
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Provide Package Name", ShadowToast.getTextOfLatestToast());
	}

	private static void fill(CreateUserActivity screen, String mobile, String email) {
		type(screen, R.id.mobileno, mobile);
		type(screen, R.id.fullname, "Kiran Desai");
		type(screen, R.id.address, "12 Station Road");
		type(screen, R.id.pincode, "380001");
		type(screen, R.id.email, email);
		type(screen, R.id.outlet, "Kiran Mobiles");
	}

	@Test
	public void aFullFormAddsTheUser() throws Exception {
		CreateUserActivity screen = createUser();
		assertEquals("Standard", selected(screen, R.id.packages));
		((Spinner) screen.findViewById(R.id.usertype)).setSelection(1);
		((Spinner) screen.findViewById(R.id.city)).setSelection(2);
		fill(screen, "9712345678", "kiran@example.com");
		String message = clickForAlert(screen, R.id.BTN_OK);
		assertEquals("User 9712345678 created, password ", message.replaceAll("\\d{6}$", ""));
		for (int field : new int[] { R.id.mobileno, R.id.fullname, R.id.address, R.id.pincode, R.id.email, R.id.outlet })
			assertEquals("", text(screen, field));
		assertEquals("Distributor", selected(screen, R.id.usertype));
		assertEquals("Ahmedabad", selected(screen, R.id.city));

		String password = message.substring(message.length() - 6);
		assertEquals("5", backend("Login.php", "username", "9712345678", "password", password)
				.getString("usertype_id"));
		assertEquals("Kiran Mobiles", backend("GetUserInfo.php", "username", "admin",
				"password", "admin123", "mobileno", "9712345678").getString("outlet_name"));

		fill(screen, "9712345678", "kiran@example.com");
		assertEquals("Mobile Number 9712345678 is already registered", clickForAlert(screen, R.id.BTN_OK));
	}

	@Test
	public void aFailedCallIsToldAndKeepsTheForm() {
		CreateUserActivity loaded = createUser();
		unreachable(() -> {
			CreatePackageActivity pack = Robolectric.buildActivity(CreatePackageActivity.class).setup().get();
			type(pack, R.id.package_name, "Silver");
			assertEquals(FAILED, clickForToast(pack, R.id.BTN_OK));
			assertEquals("Silver", text(pack, R.id.package_name));

			fill(loaded, "9712345670", "asha@example.com");
			assertEquals(FAILED, clickForToast(loaded, R.id.BTN_OK));
			assertEquals("9712345670", text(loaded, R.id.mobileno));

			ShadowToast.reset();
			CreateUserActivity unloaded = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
			waitFor("the packages' failure", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
			fill(unloaded, "9712345670", "asha@example.com");
			assertEquals("Select Package", clickForToast(unloaded, R.id.BTN_OK));
		});
	}

	@Test
	public void anInvalidFormIsRefusedBeforeAnyCall() {
		CreateUserActivity screen = createUser();
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Provide Mobile Number", ShadowToast.getTextOfLatestToast());
		fill(screen, "5712345678", "kiran@example.com");
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
		fill(screen, "9712345679", "kiran@example");
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
