// Stand-in for the Google Mobile Ads SDK's AdView, which is not on Maven Central. It is an empty
// view that can sit in a layout; every load answers "no fill" through the AdListener, posted on
// the main looper as the SDK answers asynchronously, so the project falls back to its own banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {}
	public void setAdUnitId(String adUnitId) {}
	public void setAdListener(AdListener adListener) { this.adListener = adListener; }

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause() {}
	public void resume() {}

	// A destroyed view answers no pending load.
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		adListener = null;
	}
}
