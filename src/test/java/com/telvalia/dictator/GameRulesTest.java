/*
 * Unit tests that drive `GameLogic` and `GameStore` directly, without any screen: save and load
 * round trip, a partial save file, the monthly update, petition resolution, report thresholds and
 * final scores. Each test builds a fresh `GameLogic` on the application context after
 * `TestSupport.reset()`.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private Context app;
	private GameLogic logic;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		logic = new GameLogic(app);
	}

	@Test
	public void saveAndLoadRoundTripAndCompFlagCheck() throws Exception {
		// The two-argument constructor sets difficulty 2; fields left unset keep their defaults,
		// such as army popularity 6 checked after loading.
		GameStore g = new GameStore(app, 2);
		g.setPopularity(GameStore.GUERILLAS, 9);
		g.setStrength(GameStore.AMERICANS, 7);
		g.setMonth(7);
		g.setStage(1203);
		g.setSubstage(4);
		g.setCapital(-5);
		g.setCosts(1234);
		g.setSwissBalance(555);
		g.setStrength(11);
		g.setHelicopter(true);
		g.setAlive(false);
		g.addDecision(12);
		g.setSanctionsActive(GameStore.AMERICANS, true);
		g.saveGame();

		GameStore h = new GameStore(app);
		h.loadGame();
		assertEquals(9, h.getPopularity(GameStore.GUERILLAS));
		assertEquals(6, h.getPopularity(GameStore.ARMY));
		assertEquals(7, h.getStrength(GameStore.AMERICANS));
		assertEquals(7, h.getMonth());
		assertEquals(1203, h.getStage());
		assertEquals(4, h.getSubstage());
		assertEquals(-5, h.getCapital());
		assertEquals(1234, h.getCosts());
		assertEquals(555, h.getSwissBalance());
		assertEquals(11, h.getStrength());
		assertTrue(h.hasHelicopter());
		assertFalse(h.isAlive());
		assertTrue(h.isDecisionMade(12));
		assertFalse(h.isDecisionMade(1));
		assertEquals(2, h.getDifficulty());
		assertTrue(h.isSanctionActive(GameStore.AMERICANS));
		assertFalse(h.isSanctionActive(GameStore.RUSSIANS));

		// A save file holding only a month line is treated as no save: `isSaved` returns false and
		// deletes the file. Loading afterwards leaves month 0.
		File file = new File(app.getFilesDir(), GameStore.SAVE_FILE);
		try (FileWriter w = new FileWriter(file)) {
			w.write("mth=9\n");
		}
		GameStore broken = new GameStore(app);
		assertFalse(broken.isSaved());
		assertFalse(file.exists());
		broken.loadGame();
		assertEquals(0, broken.getMonth());
	}

	@Test
	public void updateMonthChargesCostsAndPenalisesBankruptcy() {
		GameStore g = new GameStore(app);
		// Capital of exactly the 60000 monthly costs ends at 0, which is not bankrupt: no toast
		// and no penalty.
		g.setCapital(60000);
		logic.updateMonth(g);
		assertEquals(1, g.getMonth());
		assertEquals(0, g.getCapital());
		assertEquals(6, g.getPopularity(GameStore.ARMY));
		assertEquals(4, g.getStrength());
		assertEquals(0, ShadowToast.shownToastCount());

		// Starting the next month from 0 leaves -60000 and triggers the bankruptcy penalties.
		// Police popularity already at 0 stays 0 and army strength set to 9 stays 9, while own
		// strength drops from 4 to 3.
		g.setPopularity(GameStore.SPOLICE, 0);
		g.setStrength(GameStore.ARMY, 9);
		logic.updateMonth(g);
		assertEquals(2, g.getMonth());
		assertEquals(-60000, g.getCapital());
		assertEquals(5, g.getPopularity(GameStore.ARMY));
		assertEquals(3, g.getPopularity(GameStore.PEASANTS));
		assertEquals(5, g.getPopularity(GameStore.LANDOWNERS));
		assertEquals(0, g.getPopularity(GameStore.SPOLICE));
		assertEquals(1, g.getPopularity(GameStore.GUERILLAS));
		assertEquals(9, g.getStrength(GameStore.ARMY));
		assertEquals(3, g.getStrength(GameStore.PEASANTS));
		assertEquals(5, g.getStrength(GameStore.LANDOWNERS));
		assertEquals(4, g.getStrength(GameStore.SPOLICE));
		assertEquals(3, g.getStrength());
		assertEquals(app.getString(R.string.lbl_bankrupt), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The rows with first value 3 and 4 carry the treasury and monthly cost changes, -500 and +100
	 * in the accepted case. A new list is built on each call so every test gets its own.
	 */
	private static List<int[]> petition() {
		return new ArrayList<int[]>(Arrays.asList(new int[] {1, 2, 6}, new int[] {1, 3, -2},
				new int[] {2, 3, -1}, new int[] {3, 0, -500}, new int[] {4, 0, 100}));
	}

	@Test
	public void resolveChoiceAppliesAcceptedAndOnlyRequesteeLosesOnRefusal() {
		GameStore g = logic.resolveChoice(new GameStore(app), petition(), 2, true);
		assertEquals(9, g.getPopularity(GameStore.PEASANTS));
		assertEquals(4, g.getPopularity(GameStore.LANDOWNERS));
		assertEquals(3, g.getStrength(GameStore.LANDOWNERS));
		assertEquals(1000000 - 500, g.getCapital());
		assertEquals(60100, g.getCosts());

		// Refusing leaves treasury and costs unchanged. Which group changes depends on the
		// requestee argument: with 2 the peasants fall to 0, with 1 they keep 4 and army
		// popularity stays 6.
		g = logic.resolveChoice(new GameStore(app), petition(), 2, false);
		assertEquals(0, g.getPopularity(GameStore.PEASANTS));
		assertEquals(6, g.getPopularity(GameStore.LANDOWNERS));
		assertEquals(4, g.getStrength(GameStore.LANDOWNERS));
		assertEquals(1000000, g.getCapital());
		assertEquals(60000, g.getCosts());

		g = logic.resolveChoice(new GameStore(app), petition(), 1, false);
		assertEquals(4, g.getPopularity(GameStore.PEASANTS));
		assertEquals(6, g.getPopularity(GameStore.ARMY));
	}

	@Test
	public void reportConditions() {
		// Both thresholds are inclusive: 1000 is affordable and 999 is not; popularity 4 is enough
		// and 3 is not.
		assertTrue(logic.canAffordReport(1000));
		assertFalse(logic.canAffordReport(999));
		assertTrue(logic.isPopularForReport(4));
		assertFalse(logic.isPopularForReport(3));
	}

	@Test
	public void finalScoresCountAliveAndSwissOnlyWhenAlive() {
		GameStore g = new GameStore(app);
		g.setPopularity(GameStore.AMERICANS, 9);
		g.setMonth(4);
		g.setSwissBalance(59999);
		// Worked scores: popularity 35 - 5 + 9 = 39, 4 months × 3 = 12, alive bonus 10, and 59999
		// / 10000 = 5 by integer division. Once dead, the alive and Swiss parts both drop to 0.
		assertArrayEquals(new int[] {39, 12, 10, 5}, logic.getFinalScores(g));
		g.setAlive(false);
		assertArrayEquals(new int[] {39, 12, 0, 0}, logic.getFinalScores(g));
	}
}
