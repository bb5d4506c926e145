/*
 * Robolectric tests of the money shop that Executive opens from the last row of its list. setUp
 * saves a new game, opens the shop dialog and checks that the looping music paused, recorded by a
 * SoundPool shadow. The tests then pick a product, cancel, go back, or complete a purchase through
 * a replaced billing client, and check the dialog, toast, music state and saved capital. The
 * purchase test reaches the billing client's update listener and swaps the client by reflection.
 */
package com.telvalia.dictator.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.SoundPool;
import android.widget.ListView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvalia.dictator.Executive;
import com.telvalia.dictator.GameStore;
import com.telvalia.dictator.R;
import com.telvalia.dictator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IapMoneyTest.ShadowMusic.class)
public class IapMoneyTest {

	/** Records whether the looping music was last paused or resumed. */
	@Implements(SoundPool.class)
	public static class ShadowMusic extends ShadowSoundPool {
		/**
		 * Null means neither pause nor resume ran; setUp resets it because the field is static.
		 */
		static Boolean paused;
		@Implementation protected void pause(int streamId) { paused = true; }
		@Implementation protected void resume(int streamId) { paused = false; }
	}

	/**
	 * The Executive activity the shop belongs to, built anew in setUp for each test.
	 */
	private Executive executive;
	private Dialog shop;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ShadowMusic.paused = null;
		// The saved game is the one built with 1, so its capital starts at INIT_CAPITAL[1].
		new GameStore(RuntimeEnvironment.getApplication(), 1).saveGame();
		executive = Robolectric.buildActivity(Executive.class).setup().get();
		ListView rows = executive.getListView();
		// The buy money row is expected at the end of the list.
		assertEquals(executive.getString(R.string.lbl_buymoney), rows.getItemAtPosition(rows.getCount() - 1));
		shadowOf(rows).performItemClick(rows.getCount() - 1);
		ShadowLooper.idleMainLooper();
		shop = ShadowDialog.getLatestDialog();
		assertTrue(shop.isShowing());
		assertTrue(ShadowMusic.paused);
	}

	private ListView products() {
		return (ListView)shop.findViewById(R.id.lst_products);
	}

	/**
	 * Loads the saved game each time, so the value shows what the shop has written.
	 */
	private int capital() {
		GameStore game = new GameStore(executive);
		game.loadGame();
		return game.getCapital();
	}

	/**
	 * Looks only at fields declared on the object's own class, not inherited ones.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void buyRowListsOneFormattedAmountPerProduct() {
		String[] skus = executive.getResources().getStringArray(R.array.prod_sku);
		// One row per SKU, each showing its amount with thousands separators.
		assertEquals(skus.length, products().getCount());
		assertEquals("$500,000 for the treasury", products().getItemAtPosition(0));
		assertEquals("$2,000,000 for the treasury", products().getItemAtPosition(1));
	}

	@Test
	public void pickEndsInTheErrorToastWithTheTreasuryUnchanged() {
		// Without a working store the pick ends in the error toast and resumes the music.
		shadowOf(products()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertFalse(shop.isShowing());
		assertEquals(executive.getString(R.string.lbl_iap_error), ShadowToast.getTextOfLatestToast());
		assertEquals(GameStore.INIT_CAPITAL[1], capital());
		assertFalse(ShadowMusic.paused);
	}

	@Test
	public void cancelButtonResumesTheMusicWithNoMessage() {
		// Cancelling closes the shop silently and resumes the music.
		shop.findViewById(R.id.b_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shop.isShowing());
		assertFalse(ShadowMusic.paused);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void backOnTheListResumesTheMusicWithNoMessage() {
		shop.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(shop.isShowing());
		assertFalse(ShadowMusic.paused);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void finishedPurchaseIsConsumedAndCredited() throws Exception {
		// Reaches the billing object held inside Executive's iap field.
		Object playIap = field(field(executive, "iap"), "iap");
		// billing 4.0.0: BillingClientImpl.zzd (broadcast manager) .zzb (receiver) .zzb holds PlayIAPv3's listener
		PurchasesUpdatedListener updates = (PurchasesUpdatedListener)field(field(field(field(playIap, "billingClient"), "zzd"), "zzb"), "zzb");
		Field client = playIap.getClass().getDeclaredField("billingClient");
		client.setAccessible(true);
		// Replaces the client, so connecting and consuming answer OK at once.
		client.set(playIap, new PaidStore());
		// Row 1 is the two million product.
		shadowOf(products()).performItemClick(1);
		// Delivers a purchased money_large order with token t1 straight to the listener, as the
		// store would after the flow.
		updates.onPurchasesUpdated(PaidStore.OK, Collections.singletonList(
				new Purchase("{\"productId\":\"money_large\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "sig")));
		ShadowLooper.idleMainLooper();
		// Consuming the purchase credits two million on top of the starting capital without a
		// toast.
		assertEquals(GameStore.INIT_CAPITAL[1] + 2000000, capital());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowMusic.paused);
	}

	/** Test only: a store that connects and confirms every consumption. */
	static class PaidStore extends BillingClient {
		/**
		 * One OK result shared by every answer of this store.
		 */
		static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
		/**
		 * Reports a finished connection at once, inside the call.
		 */
		@Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(OK); }
		/**
		 * Confirms consumption at once with the token it was given.
		 */
		@Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { l.onConsumeResponse(OK, p.getPurchaseToken()); }
		@Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {}
		/**
		 * Reports not ready and disconnected; the other calls return OK, null or do nothing, so a
		 * purchase arrives only through the listener.
		 */
		@Override public boolean isReady() { return false; }
		@Override public int getConnectionState() { return ConnectionState.DISCONNECTED; }
		@Override public void endConnection() {}
		@Override public BillingResult isFeatureSupported(String f) { return OK; }
		@Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return OK; }
		@Override public Purchase.PurchasesResult queryPurchases(String t) { return null; }
		@Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {}
		@Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {}
		@Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) {}
		@Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) {}
	}
}
