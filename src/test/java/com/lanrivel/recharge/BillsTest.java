/*
 * Drives RechargeEbillActivity, RechargeGasActivity and RechargeLbillActivity against the backend.
 * The tests cover consumer lookup, operator-specific fields, fetching an outstanding bill, paying
 * it, and the balance and history that follow. choose picks an operator by spinner position and
 * shown reads a row's visibility. Balances are compared as BigDecimal, so amounts must match to
 * the last decimal.
 */
package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Light Bill Pay, Gas and Light Bill: the bill forms. */
@RunWith(AppTestRunner.class)
public class BillsTest {

	/**
	 * Positions follow the operator list in the spinner. For Gas, 1 is Adani Gas and 4 is
	 * Mahanagar Gas; for Light Bill, 2 is Torrent, as the tests' wait messages name them.
	 */
	private static void choose(Activity screen, int position) {
		((Spinner) screen.findViewById(R.id.provider)).setSelection(position);
	}

	/**
	 * Only View.VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
	 */
	private static boolean shown(Activity screen, int row) {
		return screen.findViewById(row).getVisibility() == View.VISIBLE;
	}

	@Test
	public void lightBillPayChecksTheConsumerFirst() {
		logIn("admin", "admin123");
		RechargeEbillActivity screen = Robolectric.buildActivity(RechargeEbillActivity.class).setup().get();
		type(screen, R.id.mobileno, "999000111");
		// The consumer lookup is expected to start when focus leaves the number field.
		leave(screen, R.id.mobileno, R.id.amount);
		waitFor("the consumer", () -> !text(screen, R.id.userinfo).isEmpty());
		assertEquals("Consumer No not Registered", text(screen, R.id.userinfo));
		type(screen, R.id.amount, "500");
		screen.findViewById(R.id.BTN_OK).performClick();
		// Paying an unregistered consumer is refused with the same text, shown as a toast.
		assertEquals("Consumer No not Registered", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.mobileno, "110022003300");
		leave(screen, R.id.mobileno, R.id.amount);
		waitFor("the consumer", () -> text(screen, R.id.userinfo).startsWith("Ramesh"));
		// A registered consumer shows a name and a mobile number on two lines.
		assertEquals("Ramesh Patel\n9825000001", text(screen, R.id.userinfo));
		String message = clickForAlert(screen, R.id.BTN_OK);
		assertTrue(message, message.startsWith("Torrent recharge of Rs. 500 for 110022003300 successful"));
		// A successful payment clears both fields.
		assertEquals("", text(screen, R.id.mobileno));
		assertEquals("", text(screen, R.id.amount));
	}

	@Test
	public void gasShowsTheOperatorsFieldsAndPaysTheBill() throws Exception {
		logIn("admin", "admin123");
		RechargeGasActivity screen = Robolectric.buildActivity(RechargeGasActivity.class).setup().get();
		// Before an operator is chosen, none of the three optional field rows is visible.
		assertTrue(!shown(screen, R.id.row1) && !shown(screen, R.id.row2) && !shown(screen, R.id.row3));
		choose(screen, 4);
		// The fields arrive asynchronously after a choice, so the test waits for the row instead
		// of checking at once.
		waitFor("Mahanagar Gas's fields", () -> shown(screen, R.id.row2));
		assertEquals("CA Number", text(screen, R.id.field1));
		assertEquals("Bill Group Number", text(screen, R.id.field2));
		assertTrue(shown(screen, R.id.row1) && !shown(screen, R.id.row3));
		choose(screen, 1);
		// Switching to Adani Gas hides the second row again, leaving the single Customer ID field.
		waitFor("Adani Gas's fields", () -> !shown(screen, R.id.row2));
		assertEquals("Customer ID", text(screen, R.id.field1));

		type(screen, R.id.mobileno, "500012");
		type(screen, R.id.value1, "C-77");
		// checkbal2 asks for the outstanding bill and writes it into the amount field.
		screen.findViewById(R.id.checkbal2).performClick();
		waitFor("the outstanding bill", () -> !text(screen, R.id.amount).isEmpty());
		assertEquals("845.00", text(screen, R.id.amount));

		// Read by mobile number before paying; the payment must take exactly 845.00 from it.
		String before = balance("9800000001");
		String message = clickForAlert(screen, R.id.BTN_OK);
		assertTrue(message, message.startsWith("Adani Gas recharge of Rs. 845.00 for 500012 successful"));
		// BigDecimal.equals also compares scale. before minus 845.00 takes the larger of the two
		// scales, so a before of 1000.00 expects exactly 155.00, and 155.0 would fail.
		assertEquals(new BigDecimal(before).subtract(new BigDecimal("845.00")), new BigDecimal(balance("9800000001")));
		// After success, the operator spinner returns to its first, placeholder entry.
		assertEquals("Select Operator", ((Spinner) screen.findViewById(R.id.provider)).getSelectedItem());
		for (int field : new int[] { R.id.mobileno, R.id.amount, R.id.value1 })
			assertEquals("", text(screen, field));

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class,
				new Intent().putExtra("rec_date", today)).setup().get();
		waitFor("the history", () -> history.getListAdapter() != null);
		ListAdapter rows = history.getListAdapter();
		boolean found = false;
		// Starts at 1 to skip the header row the history list puts first.
		for (int i = 1; i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			// The backend is shared by the whole run, so the list may hold other rows; one
			// matching row is enough.
			found |= row.get("recharge_no").equals("500012") && row.get("status").equals("Success");
		}
		assertTrue(found);
	}

	@Test
	public void aFailedPaymentIsToldAndKeepsTheForm() {
		logIn("admin", "admin123");
		RechargeEbillActivity ebill = Robolectric.buildActivity(RechargeEbillActivity.class).setup().get();
		RechargeGasActivity gas = Robolectric.buildActivity(RechargeGasActivity.class).setup().get();
		// Operators are chosen while the backend is still reachable, because their field rows come
		// from a server call.
		choose(gas, 1);
		waitFor("Adani Gas's fields", () -> shown(gas, R.id.row1));
		RechargeLbillActivity lbill = Robolectric.buildActivity(RechargeLbillActivity.class).setup().get();
		choose(lbill, 2);
		waitFor("Torrent's fields", () -> shown(lbill, R.id.row1));
		// With the backend unreachable, each form shows the FAILED toast and keeps the typed
		// amount, so the user can retry without retyping.
		unreachable(() -> {
			for (Activity screen : new Activity[] { ebill, gas, lbill }) {
				type(screen, R.id.mobileno, "110022003300");
				type(screen, R.id.amount, "500");
				assertEquals(FAILED, clickForToast(screen, R.id.BTN_OK));
				assertEquals("500", text(screen, R.id.amount));
			}
		});
	}

	@Test
	public void anUnknownBillIsToldByToast() {
		logIn("admin", "admin123");
		RechargeGasActivity screen = Robolectric.buildActivity(RechargeGasActivity.class).setup().get();
		choose(screen, 1);
		type(screen, R.id.mobileno, "404404");
		type(screen, R.id.amount, "10");
		screen.findViewById(R.id.checkbal2).performClick();
		// An unknown bill clears the amount typed before the check.
		waitFor("the answer", () -> text(screen, R.id.amount).isEmpty());
		assertEquals("No outstanding bill found for 404404", ShadowToast.getTextOfLatestToast());

		// With the amount empty, the form refuses locally with a toast and makes no payment call.
		screen.findViewById(R.id.BTN_OK).performClick();
		assertEquals("Provide Amount", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lightBillPaysThroughRechargeNewAndFailsOnAShortBalance() throws Exception {
		logIn("shop1", "shop123");
		RechargeLbillActivity screen = Robolectric.buildActivity(RechargeLbillActivity.class).setup().get();
		choose(screen, 2);
		waitFor("Torrent's fields", () -> shown(screen, R.id.row1));
		assertEquals("City", text(screen, R.id.field1));
		type(screen, R.id.mobileno, "110022003300");
		type(screen, R.id.value1, "Ahmedabad");
		screen.findViewById(R.id.checkbal2).performClick();
		waitFor("the outstanding bill", () -> !text(screen, R.id.amount).isEmpty());
		assertEquals("1260.50", text(screen, R.id.amount));

		// shop1's balance lies between 60 and 1260.50: the larger bill is refused as insufficient,
		// and the payment of 60 below succeeds.
		String before = balance("9800000003");
		String message = clickForAlert(screen, R.id.BTN_OK);
		assertEquals("Torrent recharge of Rs. 1260.50 for 110022003300 failed: insufficient balance", message);
		// The refusal leaves the balance exactly as it was.
		assertEquals(before, balance("9800000003"));

		// The operator and number are set again before a payment of 60, which fits the balance.
		choose(screen, 2);
		type(screen, R.id.mobileno, "110022003300");
		type(screen, R.id.amount, "60");
		message = clickForAlert(screen, R.id.BTN_OK);
		assertTrue(message, message.startsWith("Torrent recharge of Rs. 60 for 110022003300 successful"));
		// new BigDecimal(60) has scale 0, so the difference keeps before's scale, and balance must
		// report the same number of decimals.
		assertEquals(new BigDecimal(before).subtract(new BigDecimal(60)), new BigDecimal(balance("9800000003")));
	}
}
