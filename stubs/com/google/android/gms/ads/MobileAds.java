// Stand-in for the Google Mobile Ads SDK's MobileAds, which is not on Maven Central. There is
// nothing to set up; the listener, if given, is told initialization is complete on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private MobileAds() {}

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationComplete(new InitializationStatus());
			}
		});
	}
}
