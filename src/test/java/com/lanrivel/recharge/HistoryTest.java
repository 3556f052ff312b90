/*
 * Follows the history path end to end: from dist1's home grid to SearchHistoryActivity, then to
 * RechargeHistoryActivity. It checks the rows against two recharges made directly on the backend.
 * history builds the list screen from an intent and waits for its adapter, which is filled
 * asynchronously.
 */
package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Recharge History: the tile, the date, then that day's recharges of the user. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

	private static ListAdapter history(Intent intent) {
		RechargeHistoryActivity screen = Robolectric.buildActivity(RechargeHistoryActivity.class, intent).setup().get();
		waitFor("the history", () -> screen.getListAdapter() != null);
		return screen.getListAdapter();
	}

	@Test
	public void listsTheDaysRechargesUnderAHeader() throws Exception {
		// logIn returns the intent that HomeActivity is started with.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, logIn("dist1", "dist123")).setup().get();
		// Two recharges are posted directly to the backend: 49 succeeds and 999999 fails, as the
		// status checks below expect.
		backend("Recharge.php", "username", "dist1", "password", "dist123", "operator", "Airtel",
				"mobileno", "9876543210", "amount", "49");
		backend("Recharge.php", "username", "dist1", "password", "dist123", "operator", "Jio",
				"mobileno", "9876543211", "amount", "999999");

		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		// Tiles are found by label, which the grid's adapter returns as the item. performItemClick
		// with a null view still reaches the click listener.
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemAtPosition(i).equals("Recharge History"))
				grid.performItemClick(null, i, 0);
		}
		Intent search = shadowOf(home).getNextStartedActivity();
		assertStarted(SearchHistoryActivity.class, search);
		SearchHistoryActivity form = Robolectric.buildActivity(SearchHistoryActivity.class, search).setup().get();
		// The date field must start at today in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(form, R.id.rec_date));
		form.findViewById(R.id.BTN_OK).performClick();
		Intent list = shadowOf(form).getNextStartedActivity();
		assertStarted(RechargeHistoryActivity.class, list);

		ListAdapter rows = history(list);
		// Three rows: the header, then the day's two recharges.
		assertEquals(3, rows.getCount());
		assertEquals("TransactionID", ((Map<?, ?>) rows.getItem(0)).get("main_op_id"));
		Map<?, ?> first = (Map<?, ?>) rows.getItem(1);
		assertEquals("Airtel", first.get("operator_name"));
		assertEquals("49", first.get("amount"));
		assertEquals("Success", first.get("status"));
		assertEquals("0.98", first.get("commission"));
		assertEquals("Failure", ((Map<?, ?>) rows.getItem(2)).get("status"));
		// Binds row 1 into a real view to check that the mobile number reaches the row layout.
		View row = rows.getView(1, null, new ListView(home));
		assertEquals("9876543210", text(row, R.id.mobile));

		// A day with no recharges leaves only the header row.
		type(form, R.id.rec_date, "2001-01-01");
		form.findViewById(R.id.BTN_OK).performClick();
		assertEquals(1, history(shadowOf(form).getNextStartedActivity()).getCount());
	}
}
