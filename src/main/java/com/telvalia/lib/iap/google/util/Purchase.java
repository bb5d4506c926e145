package com.telvalia.lib.iap.google.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase or subscription, read from the purchase JSON that Google Play signs.
 */
public class Purchase {

	String mItemType;
	String mOriginalJson;
	String mSignature;
	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;

	/**
	 * @param itemType			BillingClient.SkuType.INAPP or BillingClient.SkuType.SUBS
	 * @param jsonPurchaseInfo	The purchase JSON as Google Play sent it
	 * @param signature			Signature of the JSON
	 * @throws JSONException	if jsonPurchaseInfo is no JSON object
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		JSONArray skus = o.optJSONArray("productIds");
		mSku = o.optString("productId", skus != null ? skus.optString(0) : "");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		// The billing client has no payload; IabHelper sends it as the obfuscated account id.
		mDeveloperPayload = o.optString("developerPayload");
		if (mDeveloperPayload.isEmpty()) mDeveloperPayload = o.optString("obfuscatedAccountId");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	/** purchaseState as Google Play sent it */
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	/** purchaseToken, which consumes the purchase */
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
