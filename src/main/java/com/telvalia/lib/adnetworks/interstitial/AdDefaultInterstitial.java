/*
 * Shows a full-screen image ad for a link picked at random from a configured array, decoding a
 * drawable whose name is built from that link. Each exit path (tapping the image, the close
 * button, the back key, or running out of memory while decoding) starts the optional "target"
 * activity from the intent extras and then finishes. Only the close button and back key notify the
 * dismissal listener. The bitmap is released in onDestroy.
 */
package com.telvalia.lib.adnetworks.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvalia.lib.adnetworks.R;
import com.telvalia.lib.marketing.Market;
import com.telvalia.lib.utils.Helper;
import com.telvalia.lib.utils.UI;
import com.telvalia.lib.utils.application.Globals;

import java.util.Random;

public class AdDefaultInterstitial extends Activity {

	private OnAdDefaultInterstitialListener onAdDefaultInterstitialListener;
	int adSelectedIndex;
	Bitmap bm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// go fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		// Picks an index from 0 up to length minus one, e.g. 0, 1 or 2 for three links. The click
		// handlers read the same array again with this index, so it must not change while the
		// screen is shown.
		adSelectedIndex = rnd.nextInt(Globals.getStringArray(this, Globals.AdNetworks.DEFAULT.INTERSTITIAL_LINK_ID).length);
		
		String resourcePrefix = "int__";
		String resourceSuffix = Globals.getStringArray(this, Globals.AdNetworks.DEFAULT.INTERSTITIAL_LINK_ID)[adSelectedIndex];
		
		// Dots become underscores behind a fixed prefix, so a link "a.b.c" looks up the drawable
		// "int__a_b_c".
		String resourceName = resourcePrefix + resourceSuffix.replace(".", "_");
		int id = getResources().getIdentifier(resourceName, "drawable", getPackageName());
		
		try {
			bm = BitmapFactory.decodeResource(getResources(), id);
			// A wider-than-tall image uses the landscape layout and is turned 90 degrees, so an
			// 800x480 image is shown as 480x800.
			if(bm.getWidth() > bm.getHeight()) {
				setContentView(R.layout.interstitial_land);
				
				//rotate matrix for landscape
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
			} else
				setContentView(R.layout.interstitial_port);
	
			ImageView bannerImage = (ImageView)findViewById(R.id.img_advert);
			bannerImage.setImageBitmap(bm);
			
			bannerImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					reportToServer(Globals.getStringArray(AdDefaultInterstitial.this, Globals.AdNetworks.DEFAULT.INTERSTITIAL_LINK_ID)[adSelectedIndex], "I", true);
					
					// The target starts before the store listing, so the store opens above it.
					// finish then removes this screen, and going back from the store reaches the
					// target.
					launchTarget();
					
					Market mp = new Market(getApplicationContext());
					mp.launchMarketApp(Globals.getStringArray(AdDefaultInterstitial.this, Globals.AdNetworks.DEFAULT.INTERSTITIAL_LINK_ID)[adSelectedIndex]);
					
					finish();
					
				}
			});
			
			ImageView closeButton = (ImageView)findViewById(R.id.close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					reportToServer(Globals.getStringArray(AdDefaultInterstitial.this, Globals.AdNetworks.DEFAULT.INTERSTITIAL_LINK_ID)[adSelectedIndex], "I", false);
					
					// Closing notifies the listener, but tapping the image does not.
					if(onAdDefaultInterstitialListener != null)
						onAdDefaultInterstitialListener.onAdDismissed();
					
					launchTarget();
					
					finish();
				}
			});
		} catch(OutOfMemoryError oome) {
			// Decoding or rotating a large bitmap can run out of memory. The ad is then left as if
			// closed.
			Helper.logMessage(oome.getMessage());
			launchTarget();
			finish();
		}
		
	}
	
	/**
	 * The bitmap is recycled once the screen is gone, before super.onDestroy. A screen only
	 * stopped keeps it, to show it again when it returns.
	 */
	@Override
	public void onDestroy() {
		// garbage collect the image
		if(bm != null)
			bm.recycle();
		// Clearing the field after recycling means a repeated onDestroy finds null and skips the
		// recycle.
		bm = null;
		UI.unbindDrawables(findViewById(R.id.interstitial));
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(onAdDefaultInterstitialListener != null)
			onAdDefaultInterstitialListener.onAdDismissed();
		
		launchTarget();
		
		finish();
	}
	
	private void launchTarget() {
		// check if target activity has been passed
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if(b.get("target") != null) {
				// The "target" extra must hold a Class, because it is cast to one here. Without
				// the extra, or with a null value, nothing is started.
				Intent intent = new Intent(this, (Class<?>) b.get("target"));
				startActivity(intent);
			}
		}
	}
	
	private void reportToServer(final String packageName, final String adType, final boolean clicked) {
	}

	/**
	 * Listeners
	 */
	
	public void setOnAdDefaultInterstitialListener(OnAdDefaultInterstitialListener listener) {
		this.onAdDefaultInterstitialListener = listener;
	}
	
	/** 
	 * The listener interface for receiving the dismissal
	 * of the default interstitial ad.
	 */
	public interface OnAdDefaultInterstitialListener {
		
		/**
		 * On ad dismissed.
		 */
		void onAdDismissed();
		
	}

	
}
