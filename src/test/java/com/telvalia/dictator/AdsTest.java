/*
 * Robolectric tests of the app's ads: each screen's banner slot keeps a hidden AdView and shows a
 * bundled banner picture that opens the market page, the bundled banner's refresh leaves one
 * picture in its slot, a failed AdMob interstitial reports false to its listener, and the bundled
 * interstitial leads on to its target screen and is held back until the time saved under
 * "adnets_nextinterstitial". The tests share the application context and its default preferences,
 * and TestSupport.reset runs before each one.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.telvalia.lib.adnetworks.banner.AdDefault;
import com.telvalia.lib.adnetworks.interstitial.AdDefaultInterstitial;
import com.telvalia.lib.adnetworks.interstitial.AdMobInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Market link every bundled ad click is expected to open, as a VIEW intent with exactly this
	 * data string.
	 */
	private static final String MARKET = "market://details?id=com.telvalia.dictator";
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Checks only the action and the data, so any intent viewing the market URI passes whatever
	 * its flags or target package.
	 */
	private static void assertMarket(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MARKET, intent.getDataString());
	}

	private static void assertOpens(Activity from, Class<?> target) {
		// getNextStartedActivity takes the oldest intent the activity started that no earlier call
		// took, so a second call on the same activity checks the next screen it opened.
		assertEquals(target.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds the screen through its full lifecycle and then checks the slot's layout: the AdView
	 * is first and hidden, and the bundled picture is last, shown and has a drawable.
	 */
	private void assertBundledBanner(Class<? extends Activity> screen, int slotId, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs posted tasks; without this the slot would be read before queued work on the main
		// looper has run.
		ShadowLooper.idleMainLooper();
		ViewGroup slot = (ViewGroup)activity.findViewById(slotId);
		assertTrue(screen.getSimpleName(), slot.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
		// The picture is taken as the slot's last child, so a view added after it would make this
		// cast fail.
		ImageView banner = (ImageView)slot.getChildAt(slot.getChildCount() - 1);
		assertTrue(banner.isShown() && banner.getDrawable() != null);
		banner.performClick();
		assertMarket(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void everyScreensBannerSlotFallsBackToTheBundledBannerThatOpensTheMarket() {
		// Saves a game before any screen is built; all nine screens are then checked in one test
		// against that save.
		new GameStore(app, 1).saveGame();
		assertBundledBanner(StartMenu.class, R.id.l_adbanner_start, null);
		assertBundledBanner(BeginGame.class, R.id.l_adbanner_begin, null);
		assertBundledBanner(Treasury.class, R.id.l_adbanner_treasury, null);
		assertBundledBanner(Report.class, R.id.l_adbanner_spolice, null);
		assertBundledBanner(Audience.class, R.id.l_adbanner_audience, null);
		assertBundledBanner(Executive.class, R.id.l_adbanner_excec, null);
		// Decision is built with a DecisionId extra and is checked in the slot with the audience
		// id.
		assertBundledBanner(Decision.class, R.id.l_adbanner_audience, new Intent(app, Decision.class).putExtra("DecisionId", 20));
		assertBundledBanner(Revolution.class, R.id.l_adbanner_revolution, null);
		assertBundledBanner(EndGame.class, R.id.l_adbanner_endgame, null);
	}

	@Test
	public void bundledBannerRefreshReplacesItsPictureAndAZeroRateNeverSchedules() throws Exception {
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		// A real 300 ms sleep and a looper idle give a timed refresh the chance to run; exactly
		// one ImageView must then be in the slot, so a refresh replaces the picture instead of
		// adding another.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		ViewGroup slot = (ViewGroup)menu.findViewById(R.id.l_adbanner_start);
		int pictures = 0;
		for (int i = 0; i < slot.getChildCount(); i++) if (slot.getChildAt(i) instanceof ImageView) pictures++;
		assertEquals(1, pictures);

		AdDefault still = new AdDefault(menu, R.id.l_adbanner_start);
		// A rate of 0 is expected to schedule no refresh; after load and a hide and show, the
		// slot's last child must still be shown.
		still.setAdRefreshRate(0);
		still.load();
		still.setVisibility(false);
		still.setVisibility(true);
		assertTrue(slot.getChildAt(slot.getChildCount() - 1).isShown());
	}

	@Test
	public void bundledBannerRefreshAfterItsSlotIsUnboundPutsANewPictureInIt() throws Exception {
		new GameStore(app, 1).saveGame();
		BeginGame begin = Robolectric.buildActivity(BeginGame.class).setup().get();
		ViewGroup slot = (ViewGroup)begin.findViewById(R.id.l_adbanner_begin);
		AdDefault banner = new AdDefault(begin, R.id.l_adbanner_begin);
		banner.load();
		// The slot's drawables are unbound after load, and the sleep and idle then let the
		// banner's refresh run against the unbound slot; its last child must again be an
		// ImageView.
		GameMedia.unbindDrawables(slot);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		banner.onDestroy();
		assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof ImageView);
	}

	@Test
	public void admobInterstitialThatFailsToLoadReportsFailure() {
		List<Boolean> results = new ArrayList<>();
		// results::add collects every value the listener reports; the listener is set through the
		// class, so it is cleared before the assertion to keep it out of later tests.
		AdMobInterstitial.setOnAdMobInterstitialListener(results::add);
		// Loading is expected to fail in the test environment, so exactly one false must be
		// reported once the looper has run.
		new AdMobInterstitial(Robolectric.buildActivity(StartMenu.class).setup().get()).show(true);
		ShadowLooper.idleMainLooper();
		AdMobInterstitial.setOnAdMobInterstitialListener(null);
		assertEquals(Arrays.asList(false), results);
	}

	/**
	 * Clicks a menu button, runs posted work, and returns the next intent the menu started, or
	 * null if it started none.
	 */
	private Intent click(StartMenu menu, int button) {
		menu.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void interstitialLeadsToItsTargetByCloseBackOrClickAndNotAgainWithinTheDowntime() {
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		// The time before the click bounds the saved time from below and the time after it from
		// above: it must lie between before + 120000 and now + 120000 ms, so the click stored a
		// time 120 seconds after itself.
		long before = System.currentTimeMillis();
		Intent ad = click(menu, R.id.b_new);
		assertEquals(AdDefaultInterstitial.class.getName(), ad.getComponent().getClassName());
		long next = prefs.getLong("adnets_nextinterstitial", 0);
		assertTrue(next >= before + 120000 && next <= System.currentTimeMillis() + 120000);

		// Drives the interstitial through pause, stop, restart, start and resume; its picture's
		// bitmap must not be recycled afterwards.
		AdDefaultInterstitial shown = Robolectric.buildActivity(AdDefaultInterstitial.class, ad).setup()
				.pause().stop().restart().start().resume().get();
		Drawable picture = ((ImageView)shown.findViewById(R.id.img_advert)).getDrawable();
		assertFalse(((BitmapDrawable)picture).getBitmap().isRecycled());
		shown.findViewById(R.id.close_button).performClick();
		assertOpens(shown, BeginGame.class);
		assertTrue(shown.isFinishing());

		// The same intent is replayed for each way out, so back press and picture click are each
		// checked on a fresh activity.
		shown = Robolectric.buildActivity(AdDefaultInterstitial.class, ad).setup().get();
		shown.onBackPressed();
		assertOpens(shown, BeginGame.class);
		assertTrue(shown.isFinishing());

		shown = Robolectric.buildActivity(AdDefaultInterstitial.class, ad).setup().get();
		// The picture click must start the market intent first and BeginGame second; the order of
		// the two checks tests that order.
		shown.findViewById(R.id.img_advert).performClick();
		assertMarket(shadowOf(shown).getNextStartedActivity());
		assertOpens(shown, BeginGame.class);
		assertTrue(shown.isFinishing());

		// Within the downtime the resume button goes straight to Audience with no ad.
		assertEquals(Audience.class.getName(), click(menu, R.id.b_resume).getComponent().getClassName());
		// Moving the saved time one millisecond into the past ends the downtime, so the next click
		// shows the interstitial again.
		prefs.edit().putLong("adnets_nextinterstitial", System.currentTimeMillis() - 1).commit();
		assertEquals(AdDefaultInterstitial.class.getName(), click(menu, R.id.b_resume).getComponent().getClassName());
	}
}
