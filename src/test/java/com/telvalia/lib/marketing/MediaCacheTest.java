/*
 * Checks MediaCache against Robolectric's external storage. Two banners are cached under file
 * names and then fetched by exact name and by random pick. Their widths, 8 and 3, tell which
 * bitmap came back. A named lookup returns that file, or null when no file has that name. Twenty
 * random picks all return the 8-wide banner from the other package, never the one named after this
 * app. An empty interstitial slot yields null.
 */
package com.telvalia.lib.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaCacheTest {

	@Test
	public void cachedAdsAreFoundByNameOrPickedAmongOtherAppsOnly() {
		// A device has Android/data under its external storage; Robolectric's folder lacks it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs());
		MediaCache cache = new MediaCache(RuntimeEnvironment.getApplication());
		cache.createCache();
		// The 8-wide bitmap is the only one whose name belongs to another package, so any random
		// pick must return width 8.
		cache.addAdToCache(Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888), "com.example.other_2.png", MediaCache.BANNER);
		cache.addAdToCache(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), "com.telvalia.dictator_1.png", MediaCache.BANNER);

		assertEquals(3, cache.getNamedCachedAd(MediaCache.BANNER, "com.telvalia.dictator_1.png").getWidth());
		assertNull(cache.getNamedCachedAd(MediaCache.BANNER, "com.example.missing.png"));
		// Repeating the pick twenty times makes it unlikely that a random choice that could return
		// the app's own banner goes unnoticed.
		for (int i = 0; i < 20; i++)
			assertEquals(8, cache.getCachedAd(MediaCache.BANNER).getWidth());
		assertNull(cache.getCachedAd(MediaCache.INTERSTITIAL));
	}
}
