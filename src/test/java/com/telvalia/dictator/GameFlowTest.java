/*
 * End-to-end Robolectric tests that walk the game's screens: start menu, interstitial, begin,
 * treasury, police report, audience, resume and end game. Most tests seed a save with `saved()`
 * and open a screen with `open()`. They then check the text shown and the next activity started,
 * and they read the save back from disk with `loaded()` to see what was persisted. The screen
 * reached depends on the stored stage number: the resume table maps 1200 to 1204 and -1 to their
 * screens. Between screens, the ad interstitial carries its destination in the "target" extra.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalia.lib.adnetworks.interstitial.AdDefaultInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts from a new store with default values, overrides month, stage and capital, and writes
	 * it. The returned store can be changed and saved again to seed more fields.
	 */
	private static GameStore saved(int month, int stage, int capital) {
		GameStore g = new GameStore(RuntimeEnvironment.getApplication());
		g.setMonth(month);
		g.setStage(stage);
		g.setCapital(capital);
		g.saveGame();
		return g;
	}

	/**
	 * A fresh store loaded from the file, so assertions see only what an activity persisted and
	 * not any in-memory object.
	 */
	private static GameStore loaded() {
		GameStore g = new GameStore(RuntimeEnvironment.getApplication());
		g.loadGame();
		return g;
	}

	/**
	 * `setup()` runs the activity through create, start and resume; idling afterwards lets posted
	 * work such as dialogs and toasts run.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		T a = Robolectric.buildActivity(cls).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the next started intent, or null when the click started nothing; several tests rely
	 * on that null.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newGameOpensBeginThroughInterstitialAtChosenDifficulty() {
		// The difficulty preference is stored as a string. At "2" a new game gets capital 500000,
		// costs 80000 and strength 2, against the defaults 1000000, 60000 and 4 seen in other
		// tests.
		prefs().edit().putString("pref_difficulty", "2").commit();
		Intent ad = click(open(StartMenu.class), R.id.b_new);
		assertOpens(AdDefaultInterstitial.class, ad);
		assertEquals(BeginGame.class, ad.getSerializableExtra("target"));
		GameStore g = loaded();
		assertEquals(2, g.getDifficulty());
		assertEquals(500000, g.getCapital());
		assertEquals(80000, g.getCosts());
		assertEquals(2, g.getStrength());

		AdDefaultInterstitial inter = Robolectric.buildActivity(AdDefaultInterstitial.class, ad).setup().get();
		// Closing the interstitial starts the class from its "target" extra and finishes the ad.
		Intent begin = click(inter, R.id.close_button);
		assertOpens(BeginGame.class, begin);
		assertTrue(inter.isFinishing());
		BeginGame b = Robolectric.buildActivity(BeginGame.class, begin).setup().get();
		assertTrue(text(b, R.id.lbl_begin_text).startsWith("You have seized power in Carandor"));
	}

	@Test
	public void newGameOverSavedGameAsksFirst() {
		// Stage 1202 at month 5 counts as a game in progress, so New Game shows the warning dialog
		// instead of starting anything.
		saved(5, 1202, 1234);
		StartMenu menu = open(StartMenu.class);
		assertNull(click(menu, R.id.b_new));
		assertEquals(menu.getString(R.string.lbl_newgamewarn), shadowOf(dialog()).getMessage().toString());
		// Cancelling leaves the save untouched, still month 5.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(5, loaded().getMonth());

		click(menu, R.id.b_new);
		// Confirming overwrites the save with a new game: month 0 and the default capital 1000000.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertOpens(AdDefaultInterstitial.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(0, loaded().getMonth());
		assertEquals(1000000, loaded().getCapital());
	}

	@Test
	public void beginScreenLeadsToTreasuryOrAudienceAndBackMovesToMonthOne() {
		// In month 0, "yes" leads to Treasury and "no" straight to Audience while the stage stays
		// 1201.
		saved(0, 1201, 1000000);
		BeginGame b = open(BeginGame.class);
		assertOpens(Treasury.class, click(b, R.id.b_begin_yes));
		assertTrue(b.isFinishing());
		assertEquals(1201, loaded().getStage());
		assertOpens(Audience.class, click(open(BeginGame.class), R.id.b_begin_no));

		// Back on the begin screen advances the saved month to 1. From then on "no" skips to Event
		// and sets stage 1203, so the month decides the route.
		open(BeginGame.class).onBackPressed();
		assertEquals(1, loaded().getMonth());
		assertOpens(Event.class, click(open(BeginGame.class), R.id.b_begin_no));
		assertEquals(1203, loaded().getStage());
	}

	@Test
	public void treasuryShowsMoneyAndReportPrice() {
		GameStore g = saved(0, 1201, 1000000);
		// The Swiss balance is set on the returned store and saved again, because `saved()` only
		// covers three fields.
		g.setSwissBalance(12000);
		g.saveGame();
		Treasury t = open(Treasury.class);
		// Amounts are shown with thousands separators; default monthly costs are 60,000.
		assertEquals("Treasury: $1,000,000", text(t, R.id.lbl_treasury_capital));
		assertEquals("Monthly costs: $60,000", text(t, R.id.lbl_treasury_costs));
		assertEquals("Swiss account: $12,000", text(t, R.id.lbl_treasury_swiss));
		// The report is free in month 0 and costs $1,000 in month 2.
		assertEquals("Buy the secret police report for $0?", text(t, R.id.lbl_treasury_spolicereport));
		assertOpens(Report.class, click(t, R.id.b_treasury_yes));
		assertOpens(Audience.class, click(open(Treasury.class), R.id.b_treasury_no));

		saved(2, 1202, 1000000);
		t = open(Treasury.class);
		assertEquals("Buy the secret police report for $1,000?", text(t, R.id.lbl_treasury_spolicereport));
		// Outside month 0, declining goes to Event rather than Audience and records stage 1203.
		assertOpens(Event.class, click(t, R.id.b_treasury_no));
		assertEquals(1203, loaded().getStage());
	}

	@Test
	public void reportShowsGroupsMarksAndRevolutionRowsFreeInMonthZero() {
		GameStore g = saved(0, 1201, 1000000);
		g.setPopularity(GameStore.PEASANTS, 3);
		g.setPopularity(GameStore.LANDOWNERS, 1);
		// Landowners get popularity 1 with strength 6, and their row is the one coloured red;
		// peasants at popularity 3 are marked "A" but their row gets no background.
		g.setStrength(GameStore.LANDOWNERS, 6);
		g.saveGame();
		Report r = open(Report.class);
		assertEquals(View.VISIBLE, r.findViewById(R.id.l_spolice_report).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.l_spolice_reject).getVisibility());
		assertEquals("6", text(r, R.id.lbl_pop_army));
		assertEquals("6", text(r, R.id.lbl_str_army));
		assertEquals("3", text(r, R.id.lbl_pop_peasants));
		assertEquals("6", text(r, R.id.lbl_str_landowners));
		assertEquals("3", text(r, R.id.lbl_pop_leftotans));
		assertEquals("4", text(r, R.id.lbl_str_spolice));
		assertEquals("4", text(r, R.id.lbl_pop_russians));
		assertEquals("5", text(r, R.id.lbl_pop_americans));
		assertEquals("", text(r, R.id.lbl_ass_army));
		assertEquals("A", text(r, R.id.lbl_ass_peasants));
		assertEquals("A", text(r, R.id.lbl_ass_landowners));
		assertEquals(Color.RED, ((ColorDrawable)r.findViewById(R.id.l_landowners_row).getBackground()).getColor());
		assertNull(r.findViewById(R.id.l_peasants_row).getBackground());
		assertEquals("Your own strength: 4", text(r, R.id.lbl_spolice_mystr));
		// Own strength is the default 4, against 7 needed for a revolution.
		assertEquals("Strength needed for a revolution: 7", text(r, R.id.lbl_spolice_revolution));
		assertOpens(Audience.class, click(r, R.id.b_spolice_continue));
		// In month 0 the report is free, so capital is unchanged after continuing.
		assertEquals(1000000, loaded().getCapital());
	}

	@Test
	public void reportChargedAfterMonthZeroAndRefusedWhenPoliceUnpopularOrTreasuryShort() {
		// In month 2 the report costs 1000, taking 5000 down to 4000.
		saved(2, 1203, 5000);
		assertOpens(Event.class, click(open(Report.class), R.id.b_spolice_continue));
		assertEquals(4000, loaded().getCapital());

		GameStore g = saved(2, 1203, 5000);
		// Police popularity 3 is below the threshold of 4, so the report is refused with the
		// popularity message, and nothing is charged.
		g.setPopularity(GameStore.SPOLICE, 3);
		g.saveGame();
		Report r = open(Report.class);
		assertEquals(View.GONE, r.findViewById(R.id.l_spolice_report).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.lbl_spolice_nocap).getVisibility());
		assertEquals("The police ignore you: their popularity is only 3.", text(r, R.id.lbl_spolice_nopop));
		assertOpens(Event.class, click(r, R.id.b_spolice_continue));
		assertEquals(5000, loaded().getCapital());

		// With 999 in the treasury, one short of the 1000 price, the funds message shows instead
		// of the popularity one.
		saved(2, 1203, 999);
		r = open(Report.class);
		assertEquals(View.GONE, r.findViewById(R.id.l_spolice_report).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.lbl_spolice_nocap).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.lbl_spolice_nopop).getVisibility());
	}

	@Test
	public void audienceAcceptsPetitionAfterMonthDialogAndAdvice() throws Exception {
		GameStore g = saved(0, 1201, 1000000);
		// Substage 0 selects the army trucks petition.
		g.setSubstage(0);
		g.saveGame();
		Audience a = open(Audience.class);
		AlertDialog month = dialog();
		assertTrue(month.isShowing());
		assertEquals("Month 1", ((TextView)month.findViewById(R.id.lbl_month)).getText().toString());
		// The month dialog closes without input, so this loop polls for up to six seconds of real
		// time and idles the looper on each pass.
		for (int i = 0; i < 60 && month.isShowing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(month.isShowing());

		ImageView photo = (ImageView)a.findViewById(R.id.img_group);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertEquals(R.drawable.army, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertEquals("A petition from the Army", text(a, R.id.lbl_audience_group));
		assertEquals("The generals want new trucks for the border garrisons, paid from the treasury.", text(a, R.id.lbl_audience_question));
		assertEquals("Treasury of Carandor loses $50,000", text(a, R.id.lbl_audience_capital));
		assertEquals("Monthly costs unchanged", text(a, R.id.lbl_audience_costs));

		click(a, R.id.b_advice);
		AlertDialog advice = dialog();
		String shown = ((TextView)advice.findViewById(R.id.lbl_consiquences)).getText().toString();
		assertTrue(shown, shown.contains("Army popularity 2") && shown.contains("Army strength 1") && shown.contains("Peasants popularity -1"));
		// The advice lists exactly three consequence lines, one per effect checked above.
		assertEquals(shown, 3, shown.trim().split("\n").length);
		advice.findViewById(R.id.lay_toucharea).performClick();
		assertFalse(advice.isShowing());

		assertOpens(Treasury.class, click(a, R.id.b_audience_yes));
		g = loaded();
		assertEquals(1, g.getMonth());
		assertEquals(1202, g.getStage());
		// Accepting runs the month: 1000000 - 60000 monthly costs - 50000 for the petition =
		// 890000. Army popularity goes from 6 to 8 and army strength from 6 to 7.
		assertEquals(1000000 - 60000 - 50000, g.getCapital());
		assertEquals(8, g.getPopularity(GameStore.ARMY));
		assertEquals(7, g.getStrength(GameStore.ARMY));
		assertEquals(3, g.getPopularity(GameStore.PEASANTS));
	}

	@Test
	public void audienceRefusedPetitionWithoutAdvice() {
		// The no-advice rule hides the advice button.
		prefs().edit().putBoolean("pref_rule_noadvice", true).commit();
		GameStore g = saved(3, 1201, 1000000);
		g.setSubstage(1);
		g.saveGame();
		Audience a = open(Audience.class);
		assertEquals(View.GONE, a.findViewById(R.id.b_advice).getVisibility());
		assertEquals("The farmers of San Miro ask you to cancel the rents they owe the Landowners.", text(a, R.id.lbl_audience_question));
		assertEquals("Treasury unchanged", text(a, R.id.lbl_audience_capital));
		// Refusing the farmers' petition still charges the month: month 3 becomes 4 and capital
		// 1000000 - 60000 = 940000.
		assertOpens(Treasury.class, click(a, R.id.b_audience_no));
		g = loaded();
		assertEquals(4, g.getMonth());
		assertEquals(940000, g.getCapital());
		assertEquals(2, g.getPopularity(GameStore.PEASANTS));
		assertEquals(6, g.getPopularity(GameStore.LANDOWNERS));
		assertEquals(4, g.getStrength(GameStore.LANDOWNERS));
	}

	@Test
	public void bankruptMonthPenalisesAndRefusesCostlyPetitionButTakesPayingOne() {
		// Capital 30000 cannot cover 60000 of costs, so opening the audience leaves -30000, shows
		// the bankrupt toast and lowers popularities and own strength to 3.
		GameStore g = saved(3, 1201, 30000);
		g.setSubstage(0);
		g.saveGame();
		Audience a = open(Audience.class);
		assertEquals(a.getString(R.string.lbl_bankrupt), ShadowToast.getTextOfLatestToast());
		g = loaded();
		assertEquals(-30000, g.getCapital());
		assertEquals(5, g.getPopularity(GameStore.ARMY));
		assertEquals(3, g.getPopularity(GameStore.PEASANTS));
		assertEquals(5, g.getPopularity(GameStore.LANDOWNERS));
		assertEquals(5, g.getPopularity(GameStore.SPOLICE));
		assertEquals(7, g.getStrength(GameStore.ARMY));
		assertEquals(5, g.getStrength(GameStore.LANDOWNERS));
		assertEquals(3, g.getStrength());
		// A petition that costs money is refused while bankrupt: nothing starts and the
		// can't-afford dialog appears.
		assertNull(click(a, R.id.b_audience_yes));
		assertEquals(a.getString(R.string.lbl_audience_cantafford), shadowOf(dialog()).getMessage().toString());

		// The penalised store is saved with substage 2 and the screen reopened, which charges
		// another month: -30000 - 60000 = -90000. Accepting the petition then adds 70000, giving
		// -20000.
		g.setSubstage(2);
		g.saveGame();
		a = open(Audience.class);
		assertEquals("Treasury of Carandor gains $70,000", text(a, R.id.lbl_audience_capital));
		assertOpens(Treasury.class, click(a, R.id.b_audience_yes));
		assertEquals(-90000 + 70000, loaded().getCapital());
	}

	@Test
	public void resumeOpensEachStageRewindingTheAudienceMonth() {
		Object[][] stages = {{1200, BeginGame.class}, {1201, Audience.class}, {1202, Treasury.class},
				{1203, Executive.class}, {1204, Revolution.class}, {-1, Audience.class}};
		for (Object[] s : stages) {
			int stage = (Integer)s[0];
			saved(3, stage, 100000);
			// This preference is cleared before each pass, and each pass then expects the resume
			// click to open the interstitial.
			prefs().edit().remove("adnets_nextinterstitial").commit();
			StartMenu menu = open(StartMenu.class);
			assertTrue(menu.findViewById(R.id.b_resume).isEnabled());
			Intent ad = click(menu, R.id.b_resume);
			assertOpens(AdDefaultInterstitial.class, ad);
			assertEquals(s[1], ad.getSerializableExtra("target"));
			// Resuming in the audience stage (1201 or -1) rewinds one month and refunds its costs:
			// month 3 becomes 2 and 100000 becomes 160000. Other stages keep both values.
			boolean rewound = stage == 1201 || stage == -1;
			assertEquals(rewound ? 2 : 3, loaded().getMonth());
			assertEquals(rewound ? 160000 : 100000, loaded().getCapital());
		}
	}

	@Test
	public void endGameScoresRecordsHighScoreAndDeletesSave() {
		// Difficulty 2 uses high-score slot 2, seeded with 99; slot 1 holds 500 and must not
		// matter.
		prefs().edit().putInt(GameHelper.HISCOREIDS[1], 500).putInt(GameHelper.HISCOREIDS[2], 99)
				.putString("pref_difficulty", "2").commit();
		GameStore g = new GameStore(RuntimeEnvironment.getApplication(), 2);
		g.setMonth(10);
		g.setSwissBalance(250000);
		g.saveGame();
		EndGame e = open(EndGame.class);
		// Worked score: popularity sum 35, 10 months × 3 = 30, alive bonus 10, and 250000 Swiss /
		// 10000 = 25, for a total of 100. That beats 99, so it is stored as the new high score.
		assertEquals("35", text(e, R.id.lbl_endgame_pop_n));
		assertEquals("30", text(e, R.id.lbl_endgame_mths_n));
		assertEquals("10", text(e, R.id.lbl_endgame_alive_n));
		assertEquals("25", text(e, R.id.lbl_endgame_swiss_n));
		assertEquals("100", text(e, R.id.lbl_endgame_tot_n));
		assertEquals(View.VISIBLE, e.findViewById(R.id.lbl_endgame_hiscore).getVisibility());
		assertEquals(100, prefs().getInt(GameHelper.HISCOREIDS[2], 0));
		// Ending the game deletes the save, so the start menu then shows the new high score with
		// resume disabled.
		assertFalse(loaded().isSaved());
		click(e, R.id.b_endgame_continue);
		assertTrue(e.isFinishing());

		StartMenu menu = open(StartMenu.class);
		assertEquals("High score: 100", text(menu, R.id.lbl_hiscore));
		assertFalse(menu.findViewById(R.id.b_resume).isEnabled());
	}
}
