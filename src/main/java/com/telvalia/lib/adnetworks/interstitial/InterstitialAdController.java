package com.telvalia.lib.adnetworks.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvalia.lib.adnetworks.R;
import com.telvalia.lib.marketing.Market;
import com.telvalia.lib.marketing.User;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.application.Globals;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Decides whether an interstitial is due, walks the comma-separated network order, and falls back
 * to the default ad. downtime, sync and target are static, so they are shared by every controller.
 */
public class InterstitialAdController {
	private Activity activity;

	private static final String ADMOB_AD = "AM";
	private static final String DEFAULT_AD = "DF";
	
	private String[] adOrderList;
	private int adOrderIndex;
	
	private long nextAdTime;
	private static long downtime = 60; // default of 60 seconds
	
	private static boolean sync = false;
	
	private AdMobInterstitial adMob;
	private AdDefaultInterstitial defaultAd;
	
	private static final String NO_AD = "XX";
	
	private ProgressDialog adLoadingDialog;
		
	private static Class<?> target;
	
	public InterstitialAdController(Activity a) {
		this.activity = a;
	}

	/**
	 * AdMob is preloaded only when an interstitial order is configured and the banner order
	 * contains "AM".
	 */
	public static void init(Activity activity) {
		Market market = new Market(activity);
		// if full app edition skip ads
		if(market.getAppEdition() != 14302) {
			String interAdOrder = Globals.getString(activity, Globals.AdNetworks.DEFAULT_INTERSTITIAL_ORDER);
			String bannerAdOrder = Globals.getString(activity, Globals.AdNetworks.DEFAULT_BANNER_ORDER);
	
			// interstitial ads mirror banner ads
			if(interAdOrder != null) {
				if(bannerAdOrder.indexOf(ADMOB_AD) > -1)
					AdMobInterstitial.init(activity);
			}
		}
	}
	
	/**
	 * An ad shows only after the stored next-ad time has passed. Otherwise the target opens
	 * directly. When offline, the network list is skipped and the default ad is used.
	 */
	public void showAd() {
		Market market = new Market(activity);
		Helper helper = new Helper(activity);
		// if full app edition skip ads
		if(getNextAdTime() < System.currentTimeMillis() 
				&& market.getAppEdition() != 14302) {
			
			// show ads if device is online
			// display default ad otherwise
			if(helper.isNetworkAvailable()) {
				getAdOrder();
			} else 
				callAdDefault();
		 } else {
			 // show target if ad should not be shown
			 if(target != null)
				 activity.startActivity(new Intent(activity, target)); 
		 }
	}

	
	/**
	 * Sets the downtime.
	 *
	 * @param time the new downtime
	 */
	public void setDowntime(int time) {
		// Negative values clamp to 0. The unit is seconds, so 60 allows the next ad 60000 ms
		// later.
		if(time < 0)
			time = 0;
			
		InterstitialAdController.downtime = time;
	}
	
	/**
	 * Gets the downtime.
	 *
	 * @return the downtime
	 */
	public int getDowntime() {
		return (int)downtime;
	}
	
	/**
	 * Sets the target. The target activity is
	 * called when the user is done with the ad
	 *
	 * @param target the new target
	 */
	public void setTarget(Class<?> target) {
		InterstitialAdController.target = target;
	}
	
	/**
	 * Gets the synchronous.
	 *
	 * @return the synchronous
	 */
	public boolean getSynchronous() {
		return sync;
	}
	
	/**
	 * Sets the synchronous.
	 *
	 * @param sync the new synchronous
	 */
	public void setSynchronous(boolean sync) {
		InterstitialAdController.sync = sync;
	}
	
	/**
	 * Gets the target.
	 *
	 * @return the target
	 */
	public Class<?> getTarget() {
		return target;
	}
		
	/**
	 * Gets the ad order from settings
	 */
	private void getAdOrder() {
		showLoadingDialog();
		// call get interstitial ad.
		if(adOrderList == null) {
			// An order such as "AM,DF" becomes ["AM","DF"]. The index is reset to -1 so the first
			// advance lands on 0, and every call restarts from the first entry.
			adOrderList = Globals.getString(activity, Globals.AdNetworks.DEFAULT_INTERSTITIAL_ORDER).split(",");
			
			// initialize ad order index and call ad networks
			adOrderIndex = -1;
			getNextInterstitialAd();
		} else {
			if(adOrderList == null) {
				adOrderList = Globals.getString(activity, Globals.AdNetworks.DEFAULT_INTERSTITIAL_ORDER).split(",");
			}
				
			// initialize ad order index and call ad networks
			adOrderIndex = -1;
			getNextInterstitialAd();
		}
	}
	
	/**
	 * Gets the next ad network
	 */
	private void getNextInterstitialAd() {
		// Past the end of the list, the default ad is used. An "XX" entry (any case) ends the
		// chain with no ad and goes to the target. Entries match by prefix, so "AM..." picks
		// AdMob, and unknown codes fall back to the default ad.
		adOrderIndex++;
		// check if end of list
		if(adOrderIndex >= adOrderList.length)
			callAdDefault(); // show default ad
		// no ad / skip ad
		else if(adOrderList[adOrderIndex].equalsIgnoreCase(NO_AD)) {
			hideLoadingDialog();
			if(target != null)
				activity.startActivity(new Intent(activity, target));
		}
		// call ad from list until end of list is reached
		else if(adOrderIndex < adOrderList.length) {
			
			if(adOrderList[adOrderIndex].startsWith(ADMOB_AD)) {
				// Without a configured AdMob unit id, the default ad is used instead.
				if(Globals.getString(activity, Globals.AdNetworks.ADMOB.INTERSTATIAL_ID) == null)
					callAdDefault();
				else
					callAdMob();
			} else if(adOrderList[adOrderIndex].startsWith(DEFAULT_AD))
				callAdDefault();
			else
				callAdDefault();
			
			
		} else
			// call next ad in list
			getNextInterstitialAd();
		
	}
	
	private void setNextAdTime() {
		// set time for next ad availability
		nextAdTime = System.currentTimeMillis() + (downtime * 1000);
		
		// save next ad time
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(activity).edit();
		// The time is persisted so the gap survives restarts. getNextAdTime reads it back while
		// the field is still 0.
		editor.putLong("adnets_nextinterstitial", nextAdTime).commit();
	}
	
	private long getNextAdTime() {
		// 0 means the field was never set in this instance. A missing stored value also yields 0,
		// which makes an ad due immediately.
		if(nextAdTime > 0) 
			return nextAdTime;
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			return prefs.getLong("adnets_nextinterstitial", 0);
		}
	}
	
	/**
	 * Shows the loading dialog
	 */
	private void showLoadingDialog() {
		// Only one dialog exists at a time. It cannot be cancelled for the first 5 seconds; after
		// that, back dismisses it.
		if(this.adLoadingDialog == null) {
			String adLoadingText = activity.getText(R.string.lbl_loading_dialog).toString();
			this.adLoadingDialog = ProgressDialog.show(activity, "", adLoadingText, true);
			this.adLoadingDialog.setCancelable(false);
			// set timeout for loading dialog
			Timer timer = new Timer();
			
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					if(adLoadingDialog != null)
						adLoadingDialog.setCancelable(true);
				}
			};
			
			timer.schedule(task, 5000); // wait for 5 seconds before running the loading timeout
		}
	}
	
	/**
	 * Hides the loading dialog
	 */
	private void hideLoadingDialog() {
		if(this.adLoadingDialog != null) {
			this.adLoadingDialog.dismiss();
			this.adLoadingDialog = null;
		}
	}
	
	private String[] getAdNetworkParams() {
		if(this.adOrderList[this.adOrderIndex] != null)
			if(this.adOrderList[this.adOrderIndex].length() > 2)
				return this.adOrderList[this.adOrderIndex].substring(2).split("|");
		return null;
	}

	/**
	 * Creates a new instance of the AdMob interstitial
	 */
	private void callAdMob() {
		adMob = new AdMobInterstitial(activity);
		if(target != null)
			adMob.setTarget(target);
		// The listener is static and replaces any earlier one. Success hides the dialog and starts
		// the downtime; failure advances to the next entry.
		AdMobInterstitial.setOnAdMobInterstitialListener(new AdMobInterstitial.OnAdMobInterstitialListener() {

			@Override
			public void onAdLoaded(boolean success) {
				// call next ad immediately on false
				if(success) {
					// remove loading dialog
					hideLoadingDialog();
					setNextAdTime();
				} else // proceed to next ad
					getNextInterstitialAd();
			}
			
		});
		
		// show or load the ad
		adMob.show(sync);
	}

	private void callAdDefault() {
		// check for age limit
		User u = new User(activity);
		// Users aged 13 or younger never get the default ad, and go on to the target.
		if(u.getAge() <= 13) {
			hideLoadingDialog();
			if(target != null)
				activity.startActivity(new Intent(activity, target));
			return;
		}
				
		defaultAd = new AdDefaultInterstitial();
		defaultAd.setOnAdDefaultInterstitialListener(new AdDefaultInterstitial.OnAdDefaultInterstitialListener() {
			
			@Override
			public void onAdDismissed() {
				setNextAdTime();
			}
		});
		
			
		hideLoadingDialog();
		// The downtime starts as soon as the default ad is launched.
		setNextAdTime();
		
		// start activity
		Intent i = new Intent(this.activity, AdDefaultInterstitial.class);
		// The Class is passed as a Serializable extra. AdDefaultInterstitial opens it when the ad
		// is left.
		i.putExtra("target", target);
		
		this.activity.startActivity(i);
	}
}
