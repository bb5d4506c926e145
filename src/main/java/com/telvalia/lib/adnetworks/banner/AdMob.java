/*
 * Wraps a Google Mobile Ads AdView for one FrameLayout: the constructor starts the SDK, and Load
 * builds a banner sized for tablet or phone, attaches it and requests an ad. The result reaches
 * OnAdMobListener as true on load or false on failure or a missing unit id. Lifecycle methods
 * forward pause, resume and destroy to the view. setVisibility pauses the view while hidden and
 * resumes it when shown, and it needs Load to have created the view first.
 */
package com.telvalia.lib.adnetworks.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.telvalia.lib.marketing.User;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.UI;
import com.telvalia.lib.utils.application.Globals;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMob {
	
	private Activity activity;
	private AdView adView;
	private int adLayoutID;

	private OnAdMobListener onAdMobListener;
		
	public AdMob(Activity activity, int layoutID){
		this.activity = activity;
		this.adLayoutID = layoutID;
		
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});

	}
	public void Load(){
		
		// Without a unit id the caller hears false at once and no view is created, so adView stays
		// null.
		if (Globals.getString(activity, Globals.AdNetworks.ADMOB.BANNER_ID) == null){
			if (onAdMobListener != null) onAdMobListener.onAdLoaded(false);
			return;
		}

		adView = new AdView(activity);
		// Tablets get FULL_BANNER (468x60 dp) and phones BANNER (320x50 dp).
		if (new UI(activity).isTablet()){
			Helper.logMessage("Is Tablet");
			adView.setAdSize(AdSize.FULL_BANNER);
		}else{			
			Helper.logMessage("Is Phone");
			adView.setAdSize(AdSize.BANNER);
		}
		adView.setAdUnitId(Globals.getString(activity, Globals.AdNetworks.ADMOB.BANNER_ID));
		
		FrameLayout layout = (FrameLayout)activity.findViewById(adLayoutID);
		// If the layout is missing, the ad is still requested but never attached.
		if (layout != null) layout.addView(adView);

		
		// Both callbacks feed the one listener method, so a caller can move on to another network
		// on false.
		adView.setAdListener(new AdListener(){

			@Override
	         public void onAdLoaded() {
				Helper.logMessage("AdMob Success");
				if (onAdMobListener != null) onAdMobListener.onAdLoaded(true);
	         }
			
			@Override
	         public void onAdFailedToLoad(int errorCode) {
	            // Code to be executed when an ad request fails.
	            Helper.logMessage("AdMob Failure: " + errorCode);
	            if (onAdMobListener != null) onAdMobListener.onAdLoaded(false);
	         }
		
	      });
		 AdRequest.Builder builder = new AdRequest.Builder();
		 // Debug builds register fixed test devices for the request.
		 if (Globals.getBoolean(activity, Globals.App.DEBUG)) {

			 builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		 	 builder.addTestDevice("E27F28A3BAAB0E72D6EB451EA6DB91F5");
			 builder.addTestDevice("7C86E267C7E05A3FEF63988C766D2B9B");
		 }

		 User user= new User(activity);
		 // Gender is passed on only when it is male or female; any other value leaves it unset.
		 if (user.getGender() == User.GENDER_MALE) builder.setGender(AdRequest.GENDER_MALE);
		 else if (user.getGender() == User.GENDER_FEMALE) builder.setGender(AdRequest.GENDER_FEMALE);
		 
		 // Users aged 13 or younger get the request tagged for families and under the age of
		 // consent.
		 if (user.getAge() <= 13){
			Helper.logMessage("AdMob", "Designed For Families");
		 	builder.setIsDesignedForFamilies(true);
		 	builder.setTagForUnderAgeOfConsent(AdRequest.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
		 }
		 

		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
		
	}
	public void onStart(){}
	public void onStop(){}
	public void onResume(){ if (adView != null) adView.resume();}
	public void onPause(){ if (adView != null) adView.pause();}
	public void onDestroy(){
		if (adView != null) {
			adView.setVisibility(View.GONE);
			adView.destroy();
		}
	}

	public void setVisibility(boolean isVisible){
		
		if (isVisible){
			// Only a view that was hidden is resumed, so repeated calls do not resume or pause it
			// twice.
			if (adView.getVisibility() != View.VISIBLE){
				adView.setVisibility(View.VISIBLE);
				adView.resume();
			}
		}
		else{
			if (adView.getVisibility() == View.VISIBLE){
				adView.pause();
				adView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setOnAdMobListener(OnAdMobListener onAdMobListener){ this.onAdMobListener = onAdMobListener;}
	public interface OnAdMobListener{
		void onAdLoaded(boolean isLoaded);
	}

}
