/*
 * Shows an in-house banner image inside the FrameLayout found by the given id, picking a random
 * entry from a string array each time and opening the market for that entry when tapped. load
 * places the first banner and, with a positive refresh period, starts a Timer whose task swaps the
 * banner on the UI thread every CYCLE_DELAY seconds. The same task calls the listener when the
 * network has come up after load found none. Hiding the banner stops the timer and showing it
 * again restarts it. setAdRefreshRate only affects timers started after it is called.
 */
package com.telvalia.lib.adnetworks.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvalia.lib.marketing.Market;
import com.telvalia.lib.marketing.User;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.UI;
import com.telvalia.lib.utils.application.Globals;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AdDefault {

	/**
	 * Refresh period in seconds; 0 disables refreshing, and the default of 60 becomes a 60000 ms
	 * period in setRefreshTimer.
	 */
	private int CYCLE_DELAY = 60;
	
	private Activity activity;
	private ImageView defaultAd;
	private int adLayoutID;
	
	private Random rnd;
	
	private Timer refresh;
	private TimerTask refreshTask;
	
	/**
	 * Network state seen by load; the timer task only ever sets it to true, so the listener fires
	 * at most once until load runs again.
	 */
	private Boolean isConnectionEnabled;
	
	private OnAdDefaultListener onAdDefaultListener;
	
	public AdDefault(Activity mActivity, int layoutID){
		activity = mActivity;
		adLayoutID = layoutID;
		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
	}
	public void load(){
		// Users aged 13 or younger get no view and no timer, so defaultAd stays null and
		// setVisibility and onDestroy leave views alone.
		if (new User(activity).getAge() <= 13) return;
		isConnectionEnabled = new Helper(activity).isNetworkAvailable();
		setBanner();
		if (CYCLE_DELAY > 0) setRefreshTimer();
	}
	private void setBanner(){
		
		// Clears the listener so the discarded view no longer launches the market, and takes the
		// view out of its layout, if a screen's cleanup has not already, so the new one replaces it.
		if (defaultAd != null){
			defaultAd.setOnClickListener(null);
			if (defaultAd.getParent() != null) ((ViewGroup)defaultAd.getParent()).removeView(defaultAd);
			defaultAd = null;
		}
		
		FrameLayout.LayoutParams params;
		
		FrameLayout layout = (FrameLayout)activity.findViewById(adLayoutID);
		if (layout == null) return;
		
		defaultAd = new ImageView(activity);

		// The index is kept final so the click handler opens the same entry whose image is shown;
		// with 3 entries it is 0 to 2, and an empty array makes nextInt throw
		// IllegalArgumentException.
		final int adSelectedIndex = rnd.nextInt(Globals.getStringArray(activity, Globals.AdNetworks.DEFAULT.BANNER_LINK_ID).length);
		
		// The drawable name is "ban__" plus the entry with dots turned into underscores, so
		// "com.example.app" looks up "ban__com_example_app".
		String img = "ban__" + Globals.getStringArray(activity, Globals.AdNetworks.DEFAULT.BANNER_LINK_ID)[adSelectedIndex].replace(".","_");
		int imgId = activity.getResources().getIdentifier(img, "drawable", activity.getPackageName());
		
		defaultAd.setImageResource(imgId);
		defaultAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
		defaultAd.setAdjustViewBounds(true);
		
		if(new UI(activity).isTablet()){
			// Caps tablet banners at 150 pixels tall; adjustViewBounds keeps the image's aspect
			// ratio within that cap.
			defaultAd.setMaxHeight(150);
		}
		
		defaultAd.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {

				new Market(activity).launchMarketApp(Globals.getStringArray(activity, Globals.AdNetworks.DEFAULT.BANNER_LINK_ID)[adSelectedIndex]);
				reportToServer(
					Globals.getStringArray(activity, Globals.AdNetworks.DEFAULT.BANNER_LINK_ID)[adSelectedIndex],
					 "B", true);
			}
		});

		params = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.MATCH_PARENT,
	                FrameLayout.LayoutParams.WRAP_CONTENT); 
		
		layout.addView(defaultAd, params);
		
		
	}
	/**
	 * The first run has zero delay, so a banner placed by load is replaced right away, and each
	 * run goes through runOnUiThread because Timer tasks run off the UI thread.
	 */
	private void setRefreshTimer(){
		
		refresh = new Timer();
		refreshTask = new TimerTask(){

			@Override
			public void run() {
				Runnable r = new Runnable(){

					@Override
					public void run() {
						Helper helper = new Helper(activity);
						// Fires only while the banner is on screen, the network is now up and load
						// saw it down.
						if (defaultAd != null && defaultAd.isShown() && helper.isNetworkAvailable() && !isConnectionEnabled){
							isConnectionEnabled = true;
							if (onAdDefaultListener != null) onAdDefaultListener.onConnectionEnabled();
						}
						setBanner();
					}
				};
				activity.runOnUiThread(r);
			}
			
		};
		refresh.schedule(refreshTask, 0, CYCLE_DELAY * 1000);
		
	}
	public void setAdRefreshRate(int delay){
		// Negative delays clamp to 0, which disables refreshing.
		if (delay < 0) CYCLE_DELAY = 0; else CYCLE_DELAY = delay;
	}
	// Click reporting is currently disabled.
	private void reportToServer(String ad_id, String link_type, boolean isClick){
	}
	/**
	 * Builds the store link for an app id using the market that Market reports.
	 */
	private String setAdLink(String app_id){
		Market market = new Market(activity);
		return market.setAppMarketLink(app_id, market.getAppMarket());
	}
	public void onStart(){}
	public void onStop(){}
	public void onResume(){}
	public void onPause(){}
	/**
	 * Cancels the timer but keeps the reference and only hides the view, leaving it in its layout.
	 */
	public void onDestroy(){
		if (refresh != null) refresh.cancel();
		if (defaultAd != null){
			defaultAd.setVisibility(View.GONE);
			
		}
	}	
	public void setVisibility(boolean isVisible){
		if (defaultAd != null){
			if (isVisible){
				defaultAd.setVisibility(View.VISIBLE);
				// Restarts refreshing only if hiding had cancelled the timer, and as load does, only
				// with a refresh period.
				if (refresh == null && CYCLE_DELAY > 0) setRefreshTimer();
			}else{
				defaultAd.setVisibility(View.GONE);
				// Setting refresh to null is what tells the visible branch above that the timer
				// needs restarting.
				if (refresh != null){
					refresh.cancel();
					refresh = null;
				}
			}
		}
	}
	public void setOnAdDefaultListener(OnAdDefaultListener mOnAdDefaultListener){ onAdDefaultListener = mOnAdDefaultListener;}
	public interface OnAdDefaultListener{
		void onConnectionEnabled();
	}


}
