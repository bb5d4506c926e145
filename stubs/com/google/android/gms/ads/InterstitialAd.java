// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which is not on Maven Central. No ad
// is ever loaded: each load answers "no fill" through the AdListener, posted on the main looper as
// the SDK answers asynchronously. A load asked for while one is still unanswered is dropped.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loading;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}
	public void setAdListener(AdListener adListener) { this.adListener = adListener; }

	// Callable from any thread.
	public synchronized void loadAd(AdRequest request) {
		if (loading) return;
		loading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener;
				synchronized (InterstitialAd.this) {
					loading = false;
					listener = adListener;
				}
				if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() { return false; }

	// Nothing is ever loaded, so there is nothing to show.
	public void show() {}
}
