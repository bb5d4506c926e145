/*
 * Tests WebWrapper, a WebView. start places it as the layout's first child, turns on JavaScript,
 * and loads the named page from the webwrapper asset folder. Links with the android: scheme, with
 * or without //, reach onUrlClicked with the prefix stripped; an https link produces no callback.
 * The JavaScript interface registered as "android" forwards MESSAGE_SENT with a name and a value
 * to onMessagePassed.
 */
package com.telvalia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebWrapperTest {

	@Test
	public void startLoadsTheHomePageAndTaggedLinksAndMessagesReachTheApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout layout = new FrameLayout(activity);
		WebWrapper web = new WebWrapper(activity, layout, "index.html");
		List<String> heard = new ArrayList<>();
		web.setOnWebWrapperListener(new WebWrapper.OnWebWrapperListener() {
			public void onUrlClicked(String url) { heard.add("url " + url); }
			public void onMessagePassed(String message, String parameters) { heard.add(message + " " + parameters); }
			public void onSoundLoaded() {}
		});
		web.start();
		assertSame(web, layout.getChildAt(0));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/webwrapper/index.html", shadow.getLastLoadedUrl());

		// Returning true means the WebView does not load the android: link itself.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "android://buy"));
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "android:play");
		// This link is not reported, which the list comparison below confirms.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/");
		((WebWrapper.JavaScriptInterface) shadow.getJavascriptInterface("android"))
				.messageApp(WebWrapper.WebEvents.MESSAGE_SENT, new String[] {"score", "42"});
		assertEquals(List.of("url buy", "url play", "score 42"), heard);
	}
}
