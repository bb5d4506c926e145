/*
 * Chooses which banner network fills one layout by walking a comma-separated order list from
 * Globals, where entries start with "AM" for AdMob, "DF" for the in-house banner or "XX" for none.
 * load checks the app edition and the network, and while offline it shows the in-house banner and
 * retries 60 seconds later. getNextBannerAd advances through the list and restarts it at the end.
 * An AdMob failure steps to the next entry, and the in-house banner's connection callback rereads
 * the order. Lifecycle calls are forwarded to whichever of the two ad objects exist.
 */
package com.telvalia.lib.adnetworks.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;

import com.telvalia.lib.marketing.Market;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.application.Globals;

import java.util.Timer;
import java.util.TimerTask;

public class BannerAdController {

	private static final String ADMOB_PREFIX = "AM";
	private static final String DEFAULT_PREFIX = "DF";
	private static final String NO_AD = "XX";
	
	/**
	 * Seconds between entries; it is 0 here, so the rotation timer in getNextBannerAd is never
	 * scheduled.
	 */
	private static int AD_NETWORK_CYCLE = 0;
	
	private Activity activity;
	private int adLayoutID;
	
	private AdMob adMob;
	private AdDefault defaultAd;
	
	/**
	 * Set to -1 before each pass so the first increment points at entry 0.
	 */
	private int adOrderIndex;
	private String[] adOrderList;
	
	private Timer newNetworkTimer;
	
	public BannerAdController(Activity mActivity, int layoutID){
		activity = mActivity;
		adLayoutID = layoutID;
	}
	
	@SuppressLint("NewApi") 
	public void load(){
		Market market = new Market(activity);
		Helper helper = new Helper(activity);
		// Edition 14302 returns before any ad is created, and onResume destroys existing ads for
		// the same value.
		if (market.getAppEdition() == 14302) return;
		if (helper.isNetworkAvailable())
			getAdOrder(); 
		else{
			// If no network - keep checking after 60 seconds
			final Timer timer = new Timer();
			// Created on the calling thread's looper, so the retried load runs on that thread
			// rather than the timer's.
			final Handler handler = new Handler();
			
			final TimerTask timerTask = new TimerTask(){

				@Override
				public void run() {
					// The timer runs once, so its thread ends here.
					timer.cancel();
					Runnable r = new Runnable(){

						@Override
						public void run() {
							load();
						}
						
					};
					handler.post(r);
				};

			};
			// The in-house banner fills the space while offline and is created only once across
			// retries.
			if (defaultAd==null) callAdDefault();
			timer.schedule(timerTask, 60000);
		}
	}
	private void getAdOrder(){
		if (adOrderList == null){
			// Read once and cached, so "AM,DF" becomes the two entries "AM" and "DF" for every
			// later pass.
			adOrderList = Globals.getString(activity, Globals.AdNetworks.DEFAULT_BANNER_ORDER).split(",");
		}
		if (adOrderList == null) adOrderList = Globals.getString(activity, Globals.AdNetworks.DEFAULT_BANNER_ORDER).split(",");
		
		adOrderIndex = -1;
		getNextBannerAd();
	}
	private void getNextBannerAd(){
		
		adOrderIndex += 1;
		
		// Past the end, getAdOrder resets the index and starts again, so with "AM,DF" the step
		// after DF goes back to AM.
		if (adOrderIndex >= adOrderList.length){
			// Get new Order Set
			getAdOrder();
			return;
		}
		
		// An "XX" entry stops here, showing nothing new and scheduling nothing.
		if (adOrderList[adOrderIndex].equalsIgnoreCase(NO_AD)) return;
		
		// The in-house banner is shown again as a fallback while the chosen network loads; an
		// AdMob success hides it.
		if (defaultAd != null) defaultAd.setVisibility(true);
		
		// If cycle is viable, set new timer and go
		if (AD_NETWORK_CYCLE > 0){
			newNetworkTimer = new Timer();
			final Handler handler = new Handler();
			TimerTask timerTask = new TimerTask(){
				@Override
				public void run() {
					Runnable r = new Runnable(){
						@Override
						public void run() {
							getNextBannerAd();
						}			
					};
					handler.post(r);
				};
			};
			newNetworkTimer.schedule(timerTask, AD_NETWORK_CYCLE * 1000);
		}
			
		if (adOrderIndex < adOrderList.length){
			
			
			
			// An AdMob entry with no unit id, or an entry with an unknown prefix, falls through to
			// the next entry. The last entry does not wrap back to the first, so an order with no
			// usable entry ends instead of looping.
			if (adOrderList[adOrderIndex].startsWith(ADMOB_PREFIX)  && Globals.getString(activity, Globals.AdNetworks.ADMOB.BANNER_ID) != null){
				Helper.logMessage("Admob");
				callAdMob();
			}else if (adOrderList[adOrderIndex].startsWith(DEFAULT_PREFIX))
				callAdDefault();
			else if (adOrderIndex + 1 < adOrderList.length) getNextBannerAd();
			
		}

	}
	/**
	 * Returns the text after the two-character prefix, split, or null when an entry has nothing
	 * after its prefix.
	 */
	private String[] getAdNetworkParams(){
		if (adOrderList[adOrderIndex] != null && adOrderList[adOrderIndex].length() > 2)
			return adOrderList[adOrderIndex].substring(2).split("|");
		return null;
	}
	private void callAdMob(){
		// if adMob already exists just set it visible
		if (adMob != null){
			adMob.setVisibility(true);
		}
		// Otherwise create, load and make visible
		else{

			adMob = new AdMob(activity, adLayoutID);

			adMob.setOnAdMobListener(new AdMob.OnAdMobListener(){
				@Override
				public void onAdLoaded(boolean isLoaded) {
					// For order "AM,DF", success hides the in-house banner and shows AdMob, while
					// failure hides AdMob and moves on to DF.
					if (isLoaded){
						if (defaultAd != null) defaultAd.setVisibility(false);
						adMob.setVisibility(true);
					}else{
						adMob.setVisibility(false);
						getNextBannerAd();
					}
				}
			});

			adMob.Load();
		}
	}
	private void callAdDefault(){
		if (defaultAd != null){
			defaultAd.setVisibility(true);
		}
		else{
			defaultAd = new AdDefault(activity, adLayoutID);
			defaultAd.setOnAdDefaultListener(new AdDefault.OnAdDefaultListener(){
				@Override
				public void onConnectionEnabled() {
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Rereads the order only when none was loaded or it has several
							// entries, so a single "DF" order keeps the in-house banner.
							if (adOrderList == null || adOrderList.length > 1) getAdOrder();
						}
					});
				}
			});
			defaultAd.load();
		}
	}
	
	@SuppressLint("NewApi") public void onStart(){
		if (adMob != null) adMob.onStart();
		if (defaultAd != null) defaultAd.onStart();
	}
	@SuppressLint("NewApi") public void onStop(){
		if (adMob != null) adMob.onStop();
		if (defaultAd != null) defaultAd.onStop();
	}
	@SuppressLint("NewApi") public void onResume(){ 
		
		// Same edition check as load, here tearing down ads already shown.
		if (new Market(activity).getAppEdition() == 14302){onDestroy();return;}
		
		if (adMob != null) adMob.onResume();
		if (defaultAd != null) defaultAd.onResume();
	}
	@SuppressLint("NewApi") public void onPause(){ 
		
		if (adMob != null) adMob.onPause();
		if (defaultAd != null) defaultAd.onPause();
	
	}
	/**
	 * Forwards to both ad objects; timers made by load's offline retry are not cancelled here.
	 */
	public void onDestroy(){
		if (adMob!=null) adMob.onDestroy();
		if (defaultAd!=null) defaultAd.onDestroy();
	}

}
