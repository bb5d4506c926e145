/*
 * Robolectric tests of the Revolution activity and of the revolution rules in GameLogic. Each UI
 * scenario saves a prepared game through the shared EventsTest helpers, builds the activity,
 * clicks its buttons and checks the factions label, the next started activity and the saved game.
 * The escape test covers the escape question, and the battle test runs three activities side by
 * side through the same timed battle. The last test calls GameLogic directly. setUp drops the
 * SQLite singleton first, so each test starts from an empty store.
 */
package com.telvalia.dictator;

import static com.telvalia.dictator.EventsTest.app;
import static com.telvalia.dictator.EventsTest.save;
import static com.telvalia.dictator.EventsTest.saved;
import static com.telvalia.dictator.EventsTest.seek;
import static com.telvalia.dictator.EventsTest.started;
import static com.telvalia.dictator.EventsTest.text;
import static com.telvalia.dictator.EventsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telvalia.dictator.GameLogic")
public class RevolutionTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Saves the state first because the activity reads the saved game while it is created; idling
	 * the main looper afterwards runs any work it posted during setup.
	 */
	private static Revolution revolution(Consumer<GameStore> change) {
		save(change);
		Revolution r = Robolectric.buildActivity(Revolution.class).setup().get();
		ShadowLooper.idleMainLooper();
		return r;
	}

	/**
	 * Checks visibility first because performClick also fires on a hidden view, which would let a
	 * test pass through a button the player cannot see.
	 */
	private static void click(Revolution r, int id) {
		assertEquals(View.VISIBLE, r.findViewById(id).getVisibility());
		r.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The helicopter flag is saved into the game, away is the expected survival and text is the
	 * string resource the label should show after the answer.
	 */
	private static void escape(boolean helicopter, boolean away, int text) {
		Revolution r = revolution(g -> g.setHelicopter(helicopter));
		assertEquals(r.getString(R.string.lbl_revolution_escape_q), text(r, R.id.lbl_revolution_factions));
		// The condition given to seek compares a fresh resolveEscape roll with the expected
		// outcome, so the escape result matches away.
		seek(() -> new GameLogic(app()).resolveEscape(helicopter) == away);
		click(r, R.id.b_revolution_yes);
		assertEquals(r.getString(text), text(r, R.id.lbl_revolution_factions));
		// After Yes is answered only Continue remains, so No is hidden.
		assertEquals(View.GONE, r.findViewById(R.id.b_revolution_no).getVisibility());
		click(r, R.id.b_revolution_continue);
		assertEquals(".EndGame", started());
		// Survival is read back from the saved game, so EndGame receives it through the store.
		assertEquals(away, saved().isAlive());
	}

	@Test
	public void escapeByHelicopterOrLandingOrNotAtAll() {
		// Helicopter gives one survival text, no helicopter either a landing survival or a fall
		// without survival.
		escape(true, true, R.string.lbl_revolution_escape_h);
		escape(false, true, R.string.lbl_revolution_escape_l);
		escape(false, false, R.string.lbl_revolution_escape_f);
	}

	@Test
	public void foughtRevolutionIsPunishedForgivenOrLost() throws Exception {
		// Faction 1 is at popularity 1 with strength 5 and faction 2 at popularity 5, which the
		// label below shows as the Army alone rebelling.
		Consumer<GameStore> rebelArmy = g -> { g.setPopularity(1, 1); g.setStrength(1, 5); g.setPopularity(2, 5); };
		Revolution punish = revolution(rebelArmy), forgive = revolution(rebelArmy);
		// The player has strength 0 against factions 1 to 3, each at popularity 1 with strength 9.
		Revolution lost = revolution(g -> {
			g.setStrength(0);
			for (int f = 1; f <= 3; f++) { g.setPopularity(f, 1); g.setStrength(f, 9); }
		});
		// Answering No to the escape question starts the battle in all three activities.
		for (Revolution r : new Revolution[] {punish, forgive, lost}) click(r, R.id.b_revolution_no);
		long t = System.currentTimeMillis();
		// No button answers a question while the battle runs by itself.
		assertEquals("Rebels: \nArmy\nLoyal: \nPeasants\nLandowners\nSecret Police", text(punish, R.id.lbl_revolution_factions));
		assertEquals(View.GONE, punish.findViewById(R.id.b_revolution_yes).getVisibility());

		// An always-true condition passed with t and 5300 gives all three battles time to finish.
		until(t, 5300, () -> true);
		assertEquals(lost.getString(R.string.lbl_revolution_failure), text(lost, R.id.lbl_revolution_factions));
		click(lost, R.id.b_revolution_continue);
		assertEquals(".EndGame", started());
		assertFalse(saved().isAlive());

		// The expected text comes from punish because both activities show the same success
		// string.
		assertEquals(punish.getString(R.string.lbl_revolution_success), text(forgive, R.id.lbl_revolution_factions));
		// No on the success screen forgives: faction 1 keeps strength 5 and its popularity rises
		// from 1 to 2.
		click(forgive, R.id.b_revolution_no);
		assertEquals(".Executive", started());
		GameStore g = saved();
		assertEquals(2, g.getPopularity(1));
		assertEquals(5, g.getStrength(1));
		assertEquals(3, g.getStrength(2));
		assertEquals(5, g.getStrength(3));
		assertEquals(5, g.getStrength(6));

		// Yes punishes: nothing starts at once and No disappears; Executive starts only after the
		// following wait, with faction 1 at popularity 1 and strength 0.
		click(punish, R.id.b_revolution_yes);
		assertEquals("", started());
		assertEquals(View.GONE, punish.findViewById(R.id.b_revolution_no).getVisibility());
		until(System.currentTimeMillis(), 3300, () -> true);
		assertEquals(".Executive", started());
		g = saved();
		assertEquals(1, g.getPopularity(1));
		assertEquals(0, g.getStrength(1));
		assertEquals(3, g.getStrength(2));
	}

	@Test
	public void revolutionStrengthAndOutcome() {
		// Works on an unsaved GameStore, so only the values set here feed the calculation.
		GameStore g = new GameStore(app());
		GameLogic logic = new GameLogic(app());
		g.setPopularity(1, 3);
		g.setPopularity(2, 4);
		g.setPopularity(3, 5);
		// With popularities 3, 4 and 5 and no faction strengths set, the strength is 5.
		assertEquals(5, logic.getRevolutionStrength(g));
		g.setPopularity(1, 1);
		g.setStrength(1, 5);
		g.setPopularity(2, 1);
		g.setStrength(2, 4);
		// Setting factions 1 and 2 to popularity 1 with strengths 5 and 4 raises it to 8.
		assertEquals(8, logic.getRevolutionStrength(g));

		g.setStrength(1, 6);
		g.setPopularity(3, 3);
		g.setStrength(2);
		g.setPopularity(6, 5);
		g.setStrength(6, 4);
		g.setPopularity(4, 0);
		g.setStrength(4, 9);
		// With the single-argument strength at 2 the result is false; raising it to 3 makes it
		// true.
		assertFalse(logic.resolveRevolution(g));
		g.setStrength(3);
		assertTrue(logic.resolveRevolution(g));
	}
}
