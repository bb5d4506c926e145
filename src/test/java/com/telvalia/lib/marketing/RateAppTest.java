/*
 * Tests the RateApp prompt that StartMenu starts when it is left with Back. leaveStartMenu presses
 * Back, moves the clock to a seed whose Random draw gives the wanted show-or-skip outcome, and
 * builds RateApp from the intent StartMenu started. rate sets a star count, presses Rate, and runs
 * the looper. The tests cover: the Rate button's enabling, low ratings that thank and set
 * already_rated, high ratings that offer the store, Cancel versus Not again, and skipping for the
 * pro edition. State persists in the default shared preferences between calls within one test.
 */
package com.telvalia.lib.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import com.telvalia.dictator.StartMenu;
import com.telvalia.dictator.TestSupport;
import com.telvalia.lib.utils.application.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

// Instrumented, RateApp reads Robolectric's clock for its Random seed, which the tests set.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telvalia.lib.marketing.RateApp")
public class RateAppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * These are the default preferences in which the tests observe RateApp's already_rated flag
	 * and set Market.PREF_PRO.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The field is static and outlives a test, so it is reset. As the last test shows, 0
		// leaves the pro decision to the PREF_PRO preference.
		Globals.App.IS_PRO = 0;
	}

	// Moves the clock to the next seed whose draw against StartMenu's repeat probability 0.6 shows (or skips) the prompt.
	private RateApp leaveStartMenu(boolean drawShows) {
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		// The search starts at the current time so that the clock only ever moves forward.
		long now = ShadowSystem.currentTimeMillis(), seed = now;
		while ((new Random(seed).nextInt(100) > 60) != drawShows) seed++;
		// Advancing by seed minus now makes the clock read exactly seed when RateApp seeds its
		// Random. For example, a prompt that should show needs a first draw above 60, so seeds
		// after now are tried one by one until one draws such a value.
		ShadowSystemClock.advanceBy(Duration.ofMillis(seed - now));
		// setup runs onCreate, so in every skip case the activity is already finishing when it is
		// returned.
		return Robolectric.buildActivity(RateApp.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static void rate(RateApp rate, int stars) {
		// Fails early if the prompt skipped itself instead of showing.
		assertFalse(rate.isFinishing());
		((RatingBar)rate.findViewById(R.id.srb_rating)).setRating(stars);
		rate.findViewById(R.id.b_rateapp_rate).performClick();
		// Lets the toast or dialog that the Rate click posts appear before the caller checks for
		// it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rateNeedsAStarAndFewStarsEndWithThanks() {
		RateApp rate = leaveStartMenu(true);
		// Rate stays disabled until at least one star is set.
		assertFalse(rate.findViewById(R.id.b_rateapp_rate).isEnabled());
		((RatingBar)rate.findViewById(R.id.srb_rating)).setRating(1);
		assertTrue(rate.findViewById(R.id.b_rateapp_rate).isEnabled());
		// Three stars counts as a low rating: a thank-you toast and no store offer.
		rate(rate, 3);
		assertEquals(app.getString(R.string.rate_thanknegative), ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isFinishing());
		assertTrue(prefs.getBoolean("already_rated", false));
	}

	@Test
	public void fourOrFiveStarsOfferTheStore() {
		RateApp rate = leaveStartMenu(true);
		rate(rate, 5);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_thankpositive), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telvalia.dictator", market.getDataString());
		assertTrue(rate.isFinishing());

		// Clears the flag the first rating set, so the prompt can show again for the second run.
		prefs.edit().remove("already_rated").commit();
		rate = leaveStartMenu(true);
		rate(rate, 4);
		// Declining the store offer after four stars gives the same toast as a low rating and
		// starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.rate_thanknegative), ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isFinishing());
		assertTrue(shadowOf(rate).getNextStartedActivity() == null);
	}

	@Test
	public void cancelClosesAndNotAgainStopsThePrompt() {
		RateApp rate = leaveStartMenu(true);
		rate.findViewById(R.id.b_rateapp_cancel).performClick();
		// Cancel only closes this prompt; the next call shows it again, as the following check
		// proves.
		assertTrue(rate.isFinishing());
		rate = leaveStartMenu(true);
		assertFalse(rate.isFinishing());
		rate.findViewById(R.id.b_rateapp_notagain).performClick();
		assertTrue(rate.isFinishing());
		// After Not again, the prompt finishes at once even on a draw that would show it.
		assertTrue(leaveStartMenu(true).isFinishing());
	}

	@Test
	public void promptSkipsOnTheDrawAndForTheProEditionByOverrideThenPreference() {
		// A losing draw skips the prompt with no pro setting involved.
		assertTrue(leaveStartMenu(false).isFinishing());
		prefs.edit().putInt(Market.PREF_PRO, 1).commit();
		Globals.App.IS_PRO = 0;
		// With the override at 0, a PREF_PRO of 1 makes the prompt skip.
		assertTrue(leaveStartMenu(true).isFinishing());
		Globals.App.IS_PRO = -1;
		// An override of -1 wins over a PREF_PRO of 1, and the prompt shows.
		assertFalse(leaveStartMenu(true).isFinishing());
		prefs.edit().putInt(Market.PREF_PRO, -1).commit();
		Globals.App.IS_PRO = 1;
		// An override of 1 wins over a PREF_PRO of -1, and the prompt skips.
		assertTrue(leaveStartMenu(true).isFinishing());
	}
}
