/*
 * Robolectric tests that drive PlayIAP through a listener which records each callback as a short
 * string in calls, so one list comparison checks both which callbacks fired and their order. Each
 * test calls start, may issue a query, then idles the main looper before comparing. Under
 * Robolectric, setup reports false. An inventory query issued after that failed setup reports
 * failure with a null inventory.
 */
package com.telvalia.lib.iap.google;

import static org.junit.Assert.assertEquals;

import com.telvalia.dictator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayIAPTest {

	/**
	 * JUnit creates a new instance for each test, so this list starts empty every time and holds
	 * only that test's callbacks.
	 */
	private final List<String> calls = new ArrayList<String>();
	private PlayIAP iap;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		iap = new PlayIAP(RuntimeEnvironment.getApplication());
		iap.setOnGoogleIAPListener(new PlayIAP.OnGoogleIAPListener() {
			public void onSetUpCompleted(boolean finished) { calls.add("setup " + finished); }
			public void isProVersion(boolean finished, boolean owned) { calls.add("pro " + finished); }
			public void onPurchaseCompleted(int result, PlayIAP.Purchase p) { calls.add("purchase " + result); }
			public void onSubscriptionCompleted(int result, PlayIAP.Purchase p) { calls.add("subscription " + result); }
			public void onPurchaseConsumed(boolean consumed, String sku) { calls.add("consumed " + consumed); }
			public void onIsOwned(boolean finished, String sku, boolean owned) { calls.add("owned " + finished); }
			// The inventory is appended through string concatenation, so a null inventory prints
			// as "null", which the second test expects.
			public void onGetInventory(boolean finished, PlayIAP.Inventory inv) { calls.add("inventory " + finished + " " + inv); }
			public void onGetPurchase(boolean finished, PlayIAP.Purchase p) { calls.add("getpurchase " + finished); }
		});
	}

	@Test
	public void setupReportsBillingUnavailable() {
		iap.start();
		// Runs any callbacks posted to the main looper, so they are recorded before the list is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals("[setup false]", calls.toString());
	}

	@Test
	public void inventoryQueryReportsFailureWithNoInventory() {
		iap.start();
		// The query is issued before the looper runs, while setup has not yet been reported, yet
		// the expected order is still setup first, then inventory.
		iap.getInventory();
		ShadowLooper.idleMainLooper();
		assertEquals("[setup false, inventory false null]", calls.toString());
	}
}
