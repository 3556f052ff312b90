package com.lanrivel.recharge;

import static com.lanrivel.recharge.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Adapter;
import android.widget.GridView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class HomeTest {

	private static HomeActivity home(String user, String password) {
		return Robolectric.buildActivity(HomeActivity.class, logIn(user, password)).setup().get();
	}

	private static List<String> tiles(HomeActivity home) {
		Adapter adapter = ((GridView) home.findViewById(R.id.gridView1)).getAdapter();
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			tiles.add((String) adapter.getItem(i));
		return tiles;
	}

	private static void tap(HomeActivity home, String tile) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.performItemClick(null, tiles(home).indexOf(tile), 0);
	}

	@Test
	public void tilesFollowTheUserAndOpenTheirScreens() {
		HomeActivity admin = home("admin", "admin123");
		assertTrue(tiles(admin).containsAll(List.of("Gas", "Light Bill", "Light Bill Pay", "Revert Payment",
				"Create User", "Create Package", "Recharge History", "Exit")));
		assertEquals(tiles(admin).size(), ((GridView) admin.findViewById(R.id.gridView1)).getCount());
		assertStarted(HelloService.class, shadowOf(admin).getNextStartedService());

		tap(admin, "Gas");
		assertStarted(RechargeGasActivity.class, shadowOf(admin).getNextStartedActivity());
		tap(admin, "Revert Payment");
		assertStarted(DebitTransferActivity.class, shadowOf(admin).getNextStartedActivity());
		tap(admin, "Recharge History");
		assertStarted(SearchHistoryActivity.class, shadowOf(admin).getNextStartedActivity());
		tap(admin, "Create Package");
		assertStarted(CreatePackageActivity.class, shadowOf(admin).getNextStartedActivity());
		tap(admin, "About Us");
		assertStarted(AboutActivity.class, shadowOf(admin).getNextStartedActivity());

		List<String> dist = tiles(home("dist1", "dist123"));
		for (String tile : List.of("Gas", "Light Bill", "Light Bill Pay", "Revert Payment", "Create User", "Create Package"))
			assertFalse(tile, dist.contains(tile));
		assertTrue(dist.containsAll(List.of("Bulk SMS", "Recharge History", "Balance Enquiry", "Exit")));
	}

	@Test
	public void aRetailerSeesItsServicesButNoUserTiles() {
		HomeActivity shop = home("shop1", "shop123");
		List<String> tiles = tiles(shop);
		assertTrue(tiles.containsAll(List.of("Gas", "Light Bill", "Light Bill Pay", "Recharge History")));
		for (String tile : List.of("Payment Transfer", "Revert Payment", "Create User", "Create Package", "Bulk SMS", "DTH"))
			assertFalse(tile, tiles.contains(tile));
		tap(shop, "Light Bill Pay");
		assertStarted(RechargeEbillActivity.class, shadowOf(shop).getNextStartedActivity());
		tap(shop, "Debit List");
		assertStarted(DebitList.class, shadowOf(shop).getNextStartedActivity());
	}

	static class ExitCalled extends SecurityException {
	}

	@Test
	@SuppressWarnings("removal")
	public void exitLogsOutAndEndsTheApp() {
		HomeActivity home = home("admin", "admin123");
		Thread main = Thread.currentThread();
		List<Integer> exits = new ArrayList<Integer>();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == main) {
					exits.add(status);
					throw new ExitCalled();
				}
			}
		});
		try {
			tap(home, "Exit");
			waitFor("the logout", () -> !exits.isEmpty());
		} catch (ExitCalled expected) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(List.of(0), exits);
		assertEquals("", prefs().getString("loginuser", null));
		assertTrue(home.isFinishing());
	}
}
