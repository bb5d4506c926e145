package com.telvalia.lib.iap.google.util;

import com.android.billingclient.api.BillingClient;

/**
 * The outcome of a billing operation: a response code and a message for people.
 * The code is one of the billing client's response codes, or a negative IabHelper code
 * (-1005: the user cancelled).
 */
public class IabResult {

	int mResponse;
	String mMessage;

	/**
	 * @param response	Response code (BillingClient.BillingResponseCode.OK is success)
	 * @param message	A human readable description of the outcome
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/** Returns the response code. */
	public int getResponse() { return mResponse; }

	/** Returns the human readable description. */
	public String getMessage() { return mMessage; }

	/** Returns whether the operation succeeded. */
	public boolean isSuccess() { return mResponse == BillingClient.BillingResponseCode.OK; }

	/** Returns whether the operation failed. */
	public boolean isFailure() { return !isSuccess(); }
}
