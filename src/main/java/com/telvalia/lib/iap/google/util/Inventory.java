package com.telvalia.lib.iap.google.util;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns and the store details of those items, as
 * IabHelper.queryInventoryAsync found them.
 */
public class Inventory {

	Map<String, Purchase> mPurchases = new HashMap<>();
	Map<String, SkuDetails> mSkuDetails = new HashMap<>();

	/** Returns the purchase of the given sku, or null if it is not owned. */
	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }

	/** Returns whether the user owns the given sku. */
	public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }

	/** Returns whether the store details of the given sku are known. */
	public boolean hasDetails(String sku) { return mSkuDetails.containsKey(sku); }

	/**
	 * Forgets the purchase of the given sku, e.g. after it was consumed, so the inventory
	 * need not be queried again.
	 */
	public void erasePurchase(String sku) { mPurchases.remove(sku); }

	void addPurchase(Purchase p) { mPurchases.put(p.getSku(), p); }

	void addSkuDetails(SkuDetails d) { mSkuDetails.put(d.getSku(), d); }

	/** Returns the skus owned of the given item type. */
	List<String> getOwnedSkus(String itemType) {
		List<String> skus = new ArrayList<>();
		for (Purchase p : mPurchases.values()) {
			if (p.getItemType().equals(itemType)) skus.add(p.getSku());
		}
		return skus;
	}
}
