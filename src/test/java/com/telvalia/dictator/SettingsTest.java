/*
 * Robolectric tests of the Settings screen as reached from StartMenu, and of the dialogs StartMenu
 * opens. openSettings clicks the menu's settings button, builds Settings from the intent it
 * started and moves the menu into the stopped state; backToMenu reverses that, so values changed
 * in Settings show up when the menu is resumed. Preferences are clicked through the list adapter
 * the way a tap would reach them. Difficulty, rules, sound, ticking and the high score reset are
 * checked through what the menu, a new game or GameMedia then do.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Kept so backToMenu can restart and resume the same menu that openSettings stopped.
	 */
	private ActivityController<StartMenu> menuCtl;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private StartMenu startMenu() {
		menuCtl = Robolectric.buildActivity(StartMenu.class).setup();
		ShadowLooper.idleMainLooper();
		return menuCtl.get();
	}

	private Settings openSettings() {
		StartMenu menu = startMenu();
		menu.findViewById(R.id.b_settings).performClick();
		// The pause and stop mirror the menu going behind Settings, so the restart and resume in
		// backToMenu follow a valid lifecycle.
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		menuCtl.pause().stop();
		ShadowLooper.idleMainLooper();
		return settings;
	}

	private void backToMenu(Settings settings) {
		settings.onBackPressed();
		menuCtl.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Compares items by identity and clicks each position holding the preference; an unknown key
	 * clicks nothing.
	 */
	private static void click(Settings settings, String key) {
		Preference preference = settings.findPreference(key);
		ListAdapter adapter = settings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) settings.getListView().performItemClick(null, i, i);
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void difficultyAndRulesReachTheStartMenuAndTheNextNewGame() {
		Settings settings = openSettings();
		click(settings, "pref_difficulty");
		// Picks the third entry of the difficulty list, index 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		// Each click toggles a rule once from its default; the new game below must allow all five.
		for (String rule : new String[] {"pref_rule_repeat", "pref_rule_noadvice", "pref_rule_swissrebate", "pref_rule_sanctions", "pref_rule_macroeconomics"}) {
			click(settings, rule);
		}
		backToMenu(settings);
		StartMenu menu = menuCtl.get();
		// The label formats the chosen difficulty name, taken from index 2 of the same array.
		assertEquals(app.getString(R.string.lbl_difficulty, app.getResources().getStringArray(R.array.pref_difficulty)[2]), ((TextView)menu.findViewById(R.id.lbl_difficulty)).getText().toString());

		menu.findViewById(R.id.b_new).performClick();
		ShadowLooper.idleMainLooper();
		GameStore game = new GameStore(app);
		game.loadGame();
		// Starting a new game reads the stored difficulty, and the starting capital follows it
		// through INIT_CAPITAL.
		assertEquals(2, game.getDifficulty());
		assertEquals(GameStore.INIT_CAPITAL[2], game.getCapital());
		for (int rule = 0; rule < 5; rule++) assertTrue(game.isCustomRuleAllowed(rule));
	}

	/**
	 * Reads the private media field by reflection; loopId 0 means no loop was started. Otherwise
	 * the ticking resource is reported as loaded, so code waiting for the load can play it, and
	 * then the test asks whether it was played.
	 */
	private static boolean ticked(BeginGame begin) throws Exception {
		Field media = BeginGame.class.getDeclaredField("media");
		media.setAccessible(true);
		GameMedia sound = (GameMedia)media.get(begin);
		if (sound.loopId == 0) return false;
		shadowOf(sound.sp).notifyResourceLoaded(R.raw.ticktock, true);
		return shadowOf(sound.sp).wasResourcePlayed(R.raw.ticktock);
	}

	@Test
	public void soundAndTickingSwitchGameMedia() throws Exception {
		assertTrue(ticked(Robolectric.buildActivity(BeginGame.class).setup().get()));
		Settings settings = openSettings();
		click(settings, "pref_ticking");
		// With ticking off the loop does not play, yet a one-off sound through a new GameMedia
		// still does.
		assertFalse(ticked(Robolectric.buildActivity(BeginGame.class).setup().get()));
		GameMedia media = new GameMedia(app);
		media.play(R.raw.battle, false);
		shadowOf(media.sp).notifyResourceLoaded(R.raw.battle, true);
		assertTrue(shadowOf(media.sp).wasResourcePlayed(R.raw.battle));

		click(settings, "pref_ticking");
		click(settings, "pref_sound");
		// Turning ticking back on while sound is off still gives no ticking, so the sound switch
		// wins.
		assertFalse(ticked(Robolectric.buildActivity(BeginGame.class).setup().get()));
	}

	@Test
	public void resetHighScoreAsksThenClearsTheStartMenusScore() {
		// Seeds both the single hiscore key and the per-difficulty key at 500 so the menu shows a
		// score.
		prefs.edit().putInt("hiscore", 500).putInt(GameHelper.HISCOREIDS[1], 500).commit();
		Settings settings = openSettings();
		assertEquals(View.VISIBLE, menuCtl.get().findViewById(R.id.lbl_hiscore).getVisibility());
		click(settings, "pref_reset");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.lbl_resetscorewarn), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.pref_reset_toast), ShadowToast.getTextOfLatestToast());
		backToMenu(settings);
		// After the confirmed reset the resumed menu hides the score label.
		assertEquals(View.INVISIBLE, menuCtl.get().findViewById(R.id.lbl_hiscore).getVisibility());
	}

	@Test
	public void aboutShowsNameVersionOwnerAndYears() {
		click(openSettings(), "pref_about");
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Dictator (v 1.10.0)", shadowOf(about).getTitle().toString());
		String blurb = ((TextView)about.findViewById(R.id.blurb)).getText().toString();
		// The end year is the current year at run time, so the blurb must be built from the clock.
		assertTrue(blurb, blurb.contains("© Telvalia 2016 - " + Calendar.getInstance().get(Calendar.YEAR)));
	}

	@Test
	public void privacyPolicyIsAnOkOnlyTermsDialogNamingTheOwner() {
		StartMenu menu = startMenu();
		menu.findViewById(R.id.b_pp).performClick();
		Dialog policy = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.lbl_b_pp), shadowOf(policy).getTitle().toString());
		String text = ((TextView)policy.findViewById(R.id.lbl_tnc_text)).getText().toString();
		assertTrue(text, text.contains("device only") && text.contains("Questions go to Telvalia."));
		// Decline is hidden and accept is labelled OK, so the policy dialog can only be closed.
		assertEquals(View.GONE, policy.findViewById(R.id.b_tnc_decline).getVisibility());
		Button ok = (Button)policy.findViewById(R.id.b_tnc_accept);
		assertEquals(app.getString(R.string.lbl_tnc_ok), ok.getText().toString());
		ok.performClick();
		assertFalse(policy.isShowing());
	}

	@Test
	public void whatsNewShowsOnceForThisVersion() {
		startMenu();
		// The first menu shows exactly one dialog, the what's-new one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog whatsNew = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.lbl_whatsnew_title), shadowOf(whatsNew).getTitle().toString());
		assertTrue(((TextView)whatsNew.findViewById(R.id.lbl_whatsnew_text)).getText().toString().contains("Version 1.10.0"));
		// Version 12 is stored as seen, so the second menu adds no dialog and the shown count
		// stays at 1.
		assertEquals(12, prefs.getInt("whatsnew_old_version", 0));
		startMenu();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
