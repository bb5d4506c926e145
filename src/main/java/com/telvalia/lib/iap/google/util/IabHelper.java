package com.telvalia.lib.iap.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing through the Google Play Billing Library (BillingClient).
 * Each call reports its outcome through its listener as an IabResult. Until setup has
 * succeeded (e.g. where no store app is installed, BILLING_UNAVAILABLE), and after dispose(),
 * every call reports a failure.
 * Purchases count only when they are paid (not pending) and their signature verifies against
 * the app's public key.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	/** Response code of a purchase the user cancelled */
	static final int USER_CANCELLED = -1005;

	BillingClient mClient;
	String mBase64Key;
	boolean mDebug = false;
	IabResult mSetupResult = new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing not set up");

	/** The purchase flow under way: its listener, item type and sku */
	OnIabPurchaseFinishedListener mPurchaseListener;
	String mPurchaseType;
	String mPurchaseSku;

	/**
	 * @param context		Context the billing client binds with
	 * @param base64Key		The app's Google Play public key (base64), to verify purchases
	 */
	public IabHelper(Context context, String base64Key) {
		mBase64Key = base64Key;
		mClient = BillingClient.newBuilder(context)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
						purchaseFinished(billingResult, purchases);
					}
				})
				.enablePendingPurchases()
				.build();
	}

	/** Turns logging to logcat on or off */
	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	/**
	 * Connects to the billing service
	 * @param listener Gets the outcome; BILLING_UNAVAILABLE where no store app is installed
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mClient == null) {
			listener.onIabSetupFinished(notReady());
			return;
		}
		mClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				mSetupResult = toResult(billingResult);
				logDebug("Setup: " + mSetupResult.getMessage());
				listener.onIabSetupFinished(mSetupResult);
			}

			@Override
			public void onBillingServiceDisconnected() {
				logDebug("Billing service disconnected");
			}
		});
	}

	/** Disconnects from the billing service; later calls report a failure */
	public void dispose() {
		if (mClient != null) mClient.endConnection();
		mClient = null;
		mPurchaseListener = null;
	}

	/** Always false: the billing client reports purchases through its own listener, not activity results */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, null);
	}

	/**
	 * Shows the store's purchase screen for an in-app item
	 * @param act			Activity the purchase screen starts from
	 * @param sku			Item to buy
	 * @param requestCode	Unused; the billing client starts its own screen
	 * @param listener		Gets the outcome and the purchase
	 * @param extraData		Payload, sent as the obfuscated account id (at most 64 characters)
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, SkuType.INAPP, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchSubscriptionPurchaseFlow(act, sku, requestCode, listener, null);
	}

	/** Shows the store's purchase screen for a subscription, as launchPurchaseFlow */
	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, SkuType.SUBS, listener, extraData);
	}

	/** Consumes an in-app purchase (by its token), so it can be bought again */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult notReady = notReady();
		if (notReady != null) {
			listener.onConsumeFinished(purchase, notReady);
			return;
		}
		mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						listener.onConsumeFinished(purchase, toResult(billingResult));
					}
				});
	}

	/** Queries the owned in-app items and subscriptions, and their store details */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryStep(0, new Inventory(), listener);
	}

	/**
	 * One step of the inventory query: 0 and 1 query the in-app and subscription purchases,
	 * 2 and 3 their details, 4 reports the inventory.
	 */
	private void queryStep(final int step, final Inventory inv, final QueryInventoryFinishedListener listener) {
		IabResult notReady = notReady();
		if (notReady != null) {
			listener.onQueryInventoryFinished(notReady, null);
			return;
		}
		if (step == 4) {
			listener.onQueryInventoryFinished(new IabResult(BillingResponseCode.OK, "Inventory refreshed"), inv);
			return;
		}
		final String itemType = step % 2 == 0 ? SkuType.INAPP : SkuType.SUBS;
		List<String> skus = inv.getOwnedSkus(itemType);
		if ((step == 1 && mClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() != BillingResponseCode.OK)
				|| (step > 1 && skus.isEmpty())) {
			queryStep(step + 1, inv, listener);
		}
		else if (step < 2) {
			mClient.queryPurchasesAsync(itemType, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
					if (billingResult.getResponseCode() != BillingResponseCode.OK) {
						listener.onQueryInventoryFinished(toResult(billingResult), null);
						return;
					}
					for (com.android.billingclient.api.Purchase p : purchases) {
						Purchase purchase = toPurchase(itemType, p);
						if (purchase != null) inv.addPurchase(purchase);
					}
					queryStep(step + 1, inv, listener);
				}
			});
		}
		else {
			mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build(),
					new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
							if (billingResult.getResponseCode() != BillingResponseCode.OK) {
								listener.onQueryInventoryFinished(toResult(billingResult), null);
								return;
							}
							if (details != null) for (SkuDetails d : details) inv.addSkuDetails(d);
							queryStep(step + 1, inv, listener);
						}
					});
		}
	}

	/** Queries the item's details, which the billing flow needs, then shows the purchase screen */
	private void launchFlow(final Activity act, final String sku, final String itemType, final OnIabPurchaseFinishedListener listener, final String extraData) {
		IabResult notReady = notReady();
		if (notReady != null) {
			listener.onIabPurchaseFinished(notReady, null);
			return;
		}
		mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(itemType).build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
						IabResult result = toResult(billingResult);
						if (result.isSuccess() && (details == null || details.isEmpty())) {
							result = new IabResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item not found: " + sku);
						}
						if (result.isSuccess() && notReady() != null) result = notReady();
						if (result.isFailure()) {
							listener.onIabPurchaseFinished(result, null);
							return;
						}
						BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details.get(0));
						if (extraData != null) params.setObfuscatedAccountId(extraData);
						mPurchaseListener = listener;
						mPurchaseType = itemType;
						mPurchaseSku = sku;
						result = toResult(mClient.launchBillingFlow(act, params.build()));
						if (result.isFailure()) {
							mPurchaseListener = null;
							listener.onIabPurchaseFinished(result, null);
						}
					}
				});
	}

	/** Reports the purchase flow's outcome to its listener */
	private void purchaseFinished(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null) return;
		mPurchaseListener = null;
		IabResult result = toResult(billingResult);
		Purchase purchase = null;
		if (result.isSuccess()) {
			if (purchases != null) {
				for (com.android.billingclient.api.Purchase p : purchases) {
					if (p.getSkus().contains(mPurchaseSku)) purchase = toPurchase(mPurchaseType, p);
				}
			}
			if (purchase == null) result = new IabResult(BillingResponseCode.ERROR, "Purchase pending or not verified: " + mPurchaseSku);
		}
		logDebug("Purchase: " + result.getMessage());
		listener.onIabPurchaseFinished(result, purchase);
	}

	/**
	 * Returns the purchase if it is paid and its signature verifies, else null.
	 * A purchase that counts is acknowledged, so Google Play does not refund it.
	 */
	private Purchase toPurchase(String itemType, com.android.billingclient.api.Purchase p) {
		if (p.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
				|| !verify(p.getOriginalJson(), p.getSignature())) {
			return null;
		}
		if (!p.isAcknowledged()) {
			mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
					new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
							logDebug("Acknowledge: " + toResult(billingResult).getMessage());
						}
					});
		}
		try {
			return new Purchase(itemType, p.getOriginalJson(), p.getSignature());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns whether the signature (SHA1withRSA) of the purchase JSON verifies against the
	 * app's public key; false if anything is missing or malformed.
	 */
	private boolean verify(String json, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64Key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(json.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature not verified: " + e);
			return false;
		}
	}

	/** Returns null if the billing client is connected, else the failure to report */
	private IabResult notReady() {
		if (mClient != null && mClient.isReady()) return null;
		return mSetupResult.isFailure() ? mSetupResult : new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
	}

	private IabResult toResult(BillingResult billingResult) {
		int response = billingResult.getResponseCode();
		String message = "Billing response " + response + " " + billingResult.getDebugMessage();
		return new IabResult(response == BillingResponseCode.USER_CANCELED ? USER_CANCELLED : response, message.trim());
	}

	private void logDebug(String msg) {
		if (mDebug) Log.d(TAG, msg);
	}

	/** Gets the outcome of startSetup */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/** Gets the outcome of a purchase flow (-1005 when the user cancelled) and the purchase, or null on failure */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Gets the purchase handed to consumeAsync and the outcome */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Gets the outcome of queryInventoryAsync and the inventory, or null on failure */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
}
