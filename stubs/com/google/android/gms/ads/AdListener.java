// Stand-in for the Google Mobile Ads SDK's AdListener, which is not on Maven Central: only the
// callbacks the project's ad wrappers override. The stand-in ads only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdClosed() {}
}
