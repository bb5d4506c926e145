/*
 * Hosts an HTML page from the app's assets inside a WebView, passes page messages and command
 * links to a listener, and plays sounds the page asks for. The caller sets a home page and parent
 * layout, then calls start, which enables scripts, adds the view to the layout and exposes a
 * bridge object to page scripts. Sounds are registered by name with soundAdd, then soundLoad
 * creates a pool sized to them and loads them one at a time, after which play, pause and stop look
 * sounds up by name. The sounds map is shared state: it holds asset file names before loading and
 * sample ids afterwards.
 */
package com.telvalia.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashMap;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class WebWrapper extends WebView {

	/**
	 * Asset folder that prefixes both the home page URL and every sound file path.
	 */
	private final static String WEB_ROOT = "webwrapper/";
	/**
	 * Name under which the bridge object is visible to page scripts.
	 */
	private final static String WEB_JSINTERFACETAG = "android";
	/**
	 * A link URL must start with this prefix to reach the listener; the substring(7) in the client
	 * assumes its seven characters.
	 */
	private final static String WEB_COMMANDTAG = "android";
	
	private Activity activity;
	private FrameLayout parentLayout;
	private String homeUrl;
	/**
	 * Only the four-argument constructor sets this true; otherwise the page's sound events are
	 * ignored until setSoundOn(true).
	 */
	private boolean soundOn;
	private String[] keys;
	private int counter;
	private SoundPool soundPool;
	/**
	 * Values are asset file names under WEB_ROOT until each load completes and overwrites them
	 * with the sample id as a string.
	 */
	private HashMap<String,String> sounds = new HashMap<String,String>();
	/**
	 * Stream id of the most recent play for each sound name.
	 */
	private HashMap<String,Integer> streams = new HashMap<String,Integer>();

	OnWebWrapperListener onWebWrapperListener;
	
	// Event constants
	public static class WebEvents
	{
		/**
		 * Event codes that page scripts pass as the first argument of messageApp.
		 */
		public static final int MESSAGE_SENT = 101;
		public static final int SOUND_PLAY = 102;
		public static final int SOUND_STOP = 103;
	}
	
	// Javascript Interface Class
	public class JavaScriptInterface
	{

		Context context;

		JavaScriptInterface(Context context)
		{

			this.context = context;

		}

		@JavascriptInterface
		public void messageApp(int event, String[] paramList) {
			Helper.logMessage("WebWrapper", "Event ID: " + event);
			// Without a listener nothing happens, sound events included. MESSAGE_SENT and
			// SOUND_PLAY read two parameters and SOUND_STOP reads one; other codes are ignored.
			if (onWebWrapperListener != null) {
				switch (event) {
					case WebEvents.MESSAGE_SENT:
						onWebWrapperListener.onMessagePassed(paramList[0], paramList[1]);
						break;
					case WebEvents.SOUND_PLAY:
						if (soundOn)
							soundPlay(paramList[0], 1.0f, Boolean.valueOf(paramList[1]));
						break;
					case WebEvents.SOUND_STOP:
						if (soundOn)
							soundStop(paramList[0]);
						break;
				}
			}
		}
	}

	// Web View Client for links
	private class MainWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only accept commands with our tag, all others are ignored
			if ((url.startsWith(WEB_COMMANDTAG))) {
				view.stopLoading();
				if (onWebWrapperListener != null) {
					String output = url.substring(7);
					if (output.startsWith(":"))
						output = output.substring(1);
					if (output.startsWith("//"))
						output = output.substring(2);
					onWebWrapperListener.onUrlClicked(output);
				}
				return true;  // Returning true causes the current WebView to abort loading the URL.
			}
			else
				return true;
		}

	}

	public WebWrapper(Activity parentActivity) {
		super(parentActivity, null);
		activity = parentActivity;
	}
	
	public WebWrapper(Activity parentActivity, FrameLayout parentLayout) {
		super(parentActivity, null);
		activity = parentActivity;
		setParentLayout(parentLayout);
	}

	public WebWrapper(Activity parentActivity, String homeUrl)
	{
		super(parentActivity, null);
		activity = parentActivity;
		setWebHome(homeUrl);
	}

	public WebWrapper(Activity parentActivity, FrameLayout parentLayout, String homeUrl) {
		super(parentActivity, null);
		activity = parentActivity;
		setWebHome(homeUrl);
		setParentLayout(parentLayout);
		soundOn = true;
	}

	public void start(Bundle savedInstanceState)
	{
		// Does nothing unless both a home page and a parent layout are set; saved state, when
		// given, replaces loading the home page.
		if ((homeUrl != null) && (parentLayout != null)) {
			WebSettings webSettings = getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			parentLayout.addView(this);
			addJavascriptInterface(new JavaScriptInterface(activity), WEB_JSINTERFACETAG);
			setWebViewClient(new MainWebViewClient());
			if (savedInstanceState != null)
				restoreState(savedInstanceState);
			else
				loadUrl("file:///android_asset/" + WEB_ROOT + homeUrl);
		}
	}

	public void start()
	{
		start(null);
	}

	public void setWebHome(String url)
	{
		homeUrl = url;
	}

	public void setParentLayout(FrameLayout layout) {
		parentLayout = layout;
	}

	public void setSoundOn(boolean value) {
		soundOn = value;
	}

	@Override
	public void onPause()
	{
		// Pauses the latest stream of every registered sound; a sound never played gives stream id
		// 0.
		for (String key : sounds.keySet())
			soundPool.pause(getStreamId(key));
		super.onPause();
	}

	@Override
	public void onResume()
	{
		for (String key : sounds.keySet())
			soundPool.resume(getStreamId(key));
		super.onResume();
	}

	@Override
	public void destroy() {
		// Clears the registered sounds and releases the pool before the WebView itself is torn
		// down.
		soundStop();
		super.destroy();
	}
	
	public void setOnWebWrapperListener(OnWebWrapperListener listener) {
		onWebWrapperListener = listener;
	}
	
	public interface OnWebWrapperListener
	{
		public void onUrlClicked(final String url);
		public void onMessagePassed(final String message, final String parameters);
		public void onSoundLoaded();
	}
	
	/*****
	 * Sound handling method
	 *****/
	
	public void soundLoad() {
		// The stream limit equals the number of sounds registered now, so all of them can play at
		// once; sounds added later are not counted.
		soundPool = new SoundPool(sounds.size(), AudioManager.STREAM_MUSIC, 90);
		counter = 0;
		// This snapshot fixes the load order, and the counter indexes it across the asynchronous
		// callbacks.
		keys = sounds.keySet().toArray(new String[sounds.size()]);
		loadSound();
	}
	public void soundAdd(String name, String file) {
		sounds.put(name, file);
	}

	public void soundRemove(String name) {
		if ((sounds != null) && (sounds.get(name) != null)) {
			sounds.remove(name);
		}
	}
	
	public void soundPlay(String name) {
		soundPlay(name, 1.0f, false);
	}
	
	public void soundPlay(String name, float volume) {
		soundPlay(name, volume, false);
	}
	
	public void soundPlay(String name, boolean loop) {
		soundPlay(name, 1.0f, loop);
	}
	
	public void soundPlay(String name, float volume, boolean loop) {
		if ((sounds != null) && (sounds.get(name) != null))
			streams.put(name, soundPool.play(getValidSoundId(name), volume, volume, 0, (loop ? -1 : 0), 1.0f));
	}
	
	public void soundPause(String name) {
		if ((sounds != null) && (sounds.get(name) != null))
			soundPool.pause(getStreamId(name));
	}
	
	public void soundResume(String name) {
		if ((sounds != null) && (sounds.get(name) != null))
			soundPool.resume(getStreamId(name));
	}
	
	public void soundStop(String name) {
		if ((sounds != null) && (sounds.get(name) != null))
			soundPool.stop(getStreamId(name));
	}
	
	public void soundStop() {
		if (sounds != null) {
			// With the map emptied, later play, pause and stop calls do nothing for any name until
			// sounds are added again.
			sounds.clear();
			// The pool exists only after soundLoad() was called
			if (soundPool != null)
				soundPool.release();
			soundPool = null;
		}
	}

	public void sendMessage(String message, String parameters) {

	}
	
	private int getValidSoundId(String name) {
		try { return Integer.parseInt(sounds.get(name)); }
		catch (NumberFormatException e) { return -1; }
	}

	/**
	 * Pausing, resuming and stopping act on the stream of the name's latest play. 0, no stream, is
	 * returned for a sound never played.
	 */
	private int getStreamId(String name) {
		Integer streamId = streams.get(name);
		return (streamId == null) ? 0 : streamId;
	}

	/**
	 * Loads the sounds one after another. Each completion replaces the file name with the sample
	 * id and starts the next load; a file that cannot be opened is skipped. The listener is told
	 * once all keys are done.
	 */
	private void loadSound() {
		if (counter < keys.length) {
			// The callback is installed again before each load; it stores the sample id under the
			// current key whatever the status is, then moves to the next key.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Helper.logMessage("WebSounds", "Loaded: " + keys[counter] + "(" + sampleId + ")");
					sounds.put(keys[counter], String.valueOf(sampleId));
					counter++;
					loadSound();
				}
			});
			try {
				Helper.logMessage("WebSounds", "Loading: " + keys[counter]);
				AssetFileDescriptor fd = activity.getAssets().openFd(WEB_ROOT + sounds.get(keys[counter]));
				soundPool.load(fd, 1);
				fd.close();
			} catch (IOException e) {
				Helper.logMessage("WebSounds", "Error: " + e.getMessage());
				counter++;
				loadSound();
			}
		} else {
			if (onWebWrapperListener != null)
				onWebWrapperListener.onSoundLoaded();
		}
	}

}
