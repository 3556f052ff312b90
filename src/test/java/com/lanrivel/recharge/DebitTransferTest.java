/*
 * Exercises DebitTransferActivity logged in as the admin. It covers the user lookup, a debit with
 * the right OTP and its effect on both balances, server refusals, a failed call, local form
 * checks, and filling the number from a picked contact. open gives each test a freshly logged-in
 * screen, and fill types the four inputs with a fixed remark. Contacts is a content provider
 * installed under the contacts authority that answers every query with one row.
 */
package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Revert Payment: takes an amount back from a user, over https. */
@RunWith(AppTestRunner.class)
public class DebitTransferTest {

	private DebitTransferActivity screen;

	@Before
	public void open() {
		logIn("admin", "admin123");
		screen = Robolectric.buildActivity(DebitTransferActivity.class).setup().get();
	}

	/**
	 * Sets all four inputs on every call, so each call replaces whatever an earlier attempt left
	 * in the form.
	 */
	private void fill(String mobile, String amount, String otp) {
		type(screen, R.id.mobileno, mobile);
		type(screen, R.id.amount, amount);
		type(screen, R.id.otp, otp);
		type(screen, R.id.remarks, "wrong transfer");
	}

	@Test
	public void theRightOtpMovesTheAmount() throws Exception {
		type(screen, R.id.mobileno, "9800000002");
		// The user's info is expected once focus leaves the number field.
		leave(screen, R.id.mobileno, R.id.amount);
		waitFor("the user's info", () -> !text(screen, R.id.userinfo).isEmpty());
		String before = balance("9800000002");
		// Shows the user's name and current balance on two lines; that balance is the starting
		// point for the checks below.
		assertEquals("City Distributor\n" + before, text(screen, R.id.userinfo));
		String adminBefore = balance("9800000001");

		fill("9800000002", "150", "2345");
		// 2345 is the OTP the backend accepts; the next test shows that 9999 is refused.
		assertEquals("Rs. 150 debited from City Distributor", clickForAlert(screen, R.id.BTN_OK));
		assertEquals("", text(screen, R.id.mobileno));
		assertEquals("", text(screen, R.id.otp));
		// The amount moves between accounts. The user loses 150 and the admin gains 150, so a user
		// balance of 1000 would become 850.
		assertEquals(new BigDecimal(before).subtract(new BigDecimal(150)), new BigDecimal(balance("9800000002")));
		assertEquals(new BigDecimal(adminBefore).add(new BigDecimal(150)), new BigDecimal(balance("9800000001")));
	}

	@Test
	public void theServerRefusesWhatItCannotDo() throws Exception {
		String before = balance("9800000002");
		fill("9800000002", "150", "9999");
		assertEquals("Wrong OTP", clickForAlert(screen, R.id.BTN_OK));
		fill("9800000002", "999999", "2345");
		// 999999 exceeds the user's balance, and the server, not the form, refuses it.
		assertEquals("Insufficient balance in City Distributor", clickForAlert(screen, R.id.BTN_OK));
		fill("9899999999", "150", "2345");
		assertEquals("Mobile Number 9899999999 is not registered", clickForAlert(screen, R.id.BTN_OK));
		// None of the three refusals changes the balance.
		assertEquals(before, balance("9800000002"));
	}

	@Test
	public void aFailedCallIsToldAndKeepsTheForm() {
		fill("9800000002", "150", "2345");
		unreachable(() -> assertEquals(FAILED, clickForToast(screen, R.id.BTN_OK)));
		// The typed number and OTP survive the failed call.
		assertEquals("9800000002", text(screen, R.id.mobileno));
		assertEquals("2345", text(screen, R.id.otp));
	}

	@Test
	public void anIncompleteFormIsRefusedByToast() {
		// An empty OTP is refused locally with a toast.
		fill("9800000002", "150", "");
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Provide OTP", ShadowToast.getTextOfLatestToast());
		// A number starting with 1 is refused locally as invalid, while the 98 numbers used above
		// pass.
		fill("1800000002", "150", "2345");
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the same single contact for every query, whatever the uri, projection or selection,
	 * so the screen's lookup of the picked uri always finds that number.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { "Asha", "+91 98000 00002" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * The screen only queries, so the remaining operations return empty answers.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedContactFillsTheMobileField() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// imageButton1 starts a pick activity for a result; the test captures that intent instead
		// of running a picker.
		screen.findViewById(R.id.imageButton1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers a result pointing at phone row 1. The screen then queries that uri and gets the
		// provider's single row.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
		// The screen must turn "+91 98000 00002" into the ten digits 9800000002, dropping the
		// country code and the spaces.
		assertEquals("9800000002", text(screen, R.id.mobileno));
	}
}
