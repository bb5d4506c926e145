package com.telvalia.lib.adnetworks.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.telvalia.lib.marketing.User;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.application.Globals;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All ad state is static, so every instance shares one InterstitialAd, request, listener and
 * target.
 */
public class AdMobInterstitial {
	private static InterstitialAd interAd;
	private static AdRequest.Builder adRequest;
	private static OnAdMobInterstitialListener onAdMobInterstitialListener;
	private static Class<?> target;
	private Activity activity;
	
	public AdMobInterstitial(Activity activity) {
		this.activity = activity;
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
			
		});
	}
	
	public void setTarget(Class<?> t) {
		target = t;
	}
	
	/**
	 * A loaded ad is shown at once. In sync mode, a fresh load is started and shown when it
	 * arrives. Otherwise the caller is told false so it can move on, and loading starts for a
	 * later call.
	 */
	public void show(boolean sync) {
		if(interAd != null && interAd.isLoaded()) {
			interAd.show();
			if(onAdMobInterstitialListener != null)
				onAdMobInterstitialListener.onAdLoaded(true);
		} else if(sync) 
			init(activity, sync);
		else {
			// ad failed to load and processing coninues
			if(onAdMobInterstitialListener != null)
				onAdMobInterstitialListener.onAdLoaded(false);
			
			// A full init runs only when no ad exists yet. Otherwise the existing request is
			// reloaded.
			if(interAd == null)
				init(activity, false);
			else 
				retryLoad(activity, 1L);
				
		}
	}
	
	public static void init(Activity a) {
		init(a, false);
	}
	
	/**
	 * Each call replaces the shared ad and request, so the listener of any earlier ad is dropped
	 * with it.
	 */
	public static void init(final Activity activity, final boolean sync) {
		interAd = new InterstitialAd(activity);
		interAd.setAdUnitId(Globals.getString(activity, Globals.AdNetworks.ADMOB.INTERSTATIAL_ID));
		
		adRequest = new AdRequest.Builder();
		
		// register test devices in debug mode
		if(Globals.getBoolean(activity, Globals.App.DEBUG)) {
			adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			adRequest.addTestDevice("E27D0E7017AEA8A3D8B321801C5F934C");
			adRequest.addTestDevice("7C814951D892AA5A4A982B8F171D5955");
		
		}
		
		// add custom request agent
		adRequest.setRequestAgent("android_studio:ad_template");
		
		// gender tags
		User user = new User(activity);
		
		// Only these two User gender codes map to AdRequest genders. Any other value leaves gender
		// unset.
		if(user.getGender() == User.GENDER_MALE)
			adRequest.setGender(AdRequest.GENDER_MALE);
		else if(user.getGender() == User.GENDER_FEMALE)
			adRequest.setGender(AdRequest.GENDER_FEMALE);

		// flag the request as designed for families and under the age of consent
		// if the user is 13 or younger
		if(user.getAge() <= 13) {
			Helper.logMessage("AdMob", "Designed For Families");
			adRequest.setIsDesignedForFamilies(true);
			adRequest.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
		}
		
		interAd.setAdListener(new AdListener() {
			
			// In sync mode a closed ad triggers a full re-init, which is non-sync. Otherwise the
			// same request loads again. The target opens after the refresh starts.
			@Override
			public void onAdClosed() {
				// refresh ad
				if(sync)
					init(activity);
				else 
					interAd.loadAd(adRequest.build());
					
				// open target activity, if exists
				if(target != null)
					activity.startActivity(new Intent(activity, target));
				
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Helper.logMessage("AdMob Error Code: " + errorCode);
				// Only a synchronous show waits for this load; otherwise show() has already told
				// the caller, which has moved on.
				if(onAdMobInterstitialListener != null && sync)
					onAdMobInterstitialListener.onAdLoaded(false);
				
				super.onAdFailedToLoad(errorCode);
			}
			
			@Override
			public void onAdLoaded() {
				
				// In sync mode show() only started the load, so the ad is shown here as soon as it
				// arrives.
				if(sync)
					interAd.show();
				
				if(onAdMobInterstitialListener != null)
					onAdMobInterstitialListener.onAdLoaded(true);
				
				super.onAdLoaded();
			}
			
		});
		
		interAd.loadAd(adRequest.build());
	
	}
	
	/**
	 * Connectivity is checked once on a Timer thread after interval ms. When offline, another check
	 * is scheduled one minute (60000 ms) later. The load itself runs on the UI thread.
	 */
	private static void retryLoad(final Activity activity, long interval) {
		final Timer timer = new Timer();

		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				Helper helper = new Helper(activity);
				if(helper.isNetworkAvailable()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								interAd.loadAd(adRequest.build());
							} catch (Exception e) {
								Helper.logMessage("AdMob Error: " + e.getMessage());
							}
						}
					});
				} else
					retryLoad(activity, 60000);
			}

		};
		
		timer.schedule(task, interval);
	}
	
	/**
	 * Sets the ad loading listener.
	 *
	 * @param mListener the listener
	 */
	public static void setOnAdMobInterstitialListener(OnAdMobInterstitialListener mListener) {
		AdMobInterstitial.onAdMobInterstitialListener = mListener;
	}
	
	/**
	 * The listener interface for receiving the result
	 * of loading an AdMob interstitial ad.
	 */
	public interface OnAdMobInterstitialListener {
		
		/**
		 * On ad loaded.
		 *
		 * @param success the success
		 */
		void onAdLoaded(boolean success);
		
	}

	
}
