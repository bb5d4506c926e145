/*
 * Robolectric tests of newspaper events and the rules GameLogic uses to pick and resolve them.
 * Each screen test saves a game, moves the clock until a GameLogic made at that moment returns the
 * wanted event, builds the Event screen, then waits in real time for its timers and runs their
 * posted work at a seed that gives the wanted outcome. The static helpers app, save, saved and
 * text are also used by DecisionTest. started drains the intents the application started, so each
 * check sees only screens begun since the previous one.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.telvalia.lib.utils.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

// Instrumented, GameLogic seeds its Random from Robolectric's clock: the tests move the clock to a
// seed that gives the outcome they need. The screens' Timers run on real threads.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telvalia.dictator.GameLogic")
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts from a new GameStore, applies the change, saves it, and returns the object so a test
	 * can keep using it in memory.
	 */
	static GameStore save(Consumer<GameStore> change) {
		GameStore g = new GameStore(app());
		change.accept(g);
		g.saveGame();
		return g;
	}

	/**
	 * Loads the last saved game into a fresh GameStore, so assertions read what the screens wrote.
	 */
	static GameStore saved() {
		GameStore g = new GameStore(app());
		g.loadGame();
		return g;
	}

	/** Moves the clock until a GameLogic made now draws what is wanted. */
	static void seek(BooleanSupplier wanted) {
		for (int ms = 0; !wanted.getAsBoolean(); ms++) {
			// Gives up after 5000 steps of 1 ms each.
			assertTrue(ms < 5000);
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		}
	}

	/** The screens started since the last call, sorted. */
	static String started() {
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) names.add(i.getComponent().getShortClassName());
		Collections.sort(names);
		return String.join(" ", names);
	}

	static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	/** Waits until real time since + ms for the screens' timers, then runs their posts at a seed giving what is wanted. */
	static void until(long since, long ms, BooleanSupplier wanted) throws InterruptedException {
		// Runs main-looper work up to 3 seconds ahead first, then sleeps until the wall clock
		// reaches since + ms; Math.max keeps the sleep at 0 once that time has passed. seek picks
		// the seed before the posted work runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Thread.sleep(Math.max(0, since + ms - System.currentTimeMillis()));
		seek(wanted);
		ShadowLooper.idleMainLooper();
	}

	private static ActivityController<Event> shown(String id, Consumer<GameStore> change) {
		GameStore g = save(change);
		// Picks the clock moment at which getEvent on this very game returns id first, so the
		// screen built next draws the same event.
		seek(() -> {
			String[] e = new GameLogic(app()).getEvent(g);
			return e != null && e[0].equals(id);
		});
		ActivityController<Event> e = Robolectric.buildActivity(Event.class).setup();
		ShadowLooper.idleMainLooper();
		return e;
	}

	private static Event event(String id, Consumer<GameStore> change) {
		return shown(id, change).get();
	}

	@Test
	public void plainEventShowsTheNewspaperAppliesItAndLeavesByStage() throws Exception {
		// Three screens for event 1 are opened almost together, one destroyed at once; t marks
		// their start, and revolt is opened a second later with its own start t2 so the two
		// timeouts can be run apart.
		Event exec = event("1", g -> g.setStage(GameLogic.STAGE_EXECUTIVE));
		Event audience = event("1", g -> {});
		// A screen destroyed before its timeout moves on no more.
		shown("1", g -> {}).destroy();
		long t = System.currentTimeMillis();
		assertEquals("The Carandor Herald", text(exec, R.id.lbl_event_newspaper));
		assertEquals("Good rains in the Ribera valley bring the best harvest in years", text(exec, R.id.lbl_event_headline));
		Thread.sleep(1000);
		Event revolt = event("1", g -> { g.setPopularity(1, 1); g.setStrength(1, 9); });
		long t2 = System.currentTimeMillis();

		// By t + 6300 ms the first two screens have moved on, to Audience and Executive; the
		// destroyed one started nothing and revolt still waits.
		until(t, 6300, () -> true);
		assertEquals(".Audience .Executive", started());
		assertTrue(exec.isFinishing() && audience.isFinishing() && !revolt.isFinishing());
		GameStore rebels = saved();
		rebels.setPopularity(1, 1);
		rebels.setStrength(1, 9);
		// The seed is sought on a copy with revolt's popularity 1 at 1 and strength 1 at 9; the
		// screen leads to Revolution, and the saved game shows the revolution stage, capital 25000
		// above its start and popularity 2 at 5.
		until(t2, 6300, () -> new GameLogic(app()).isRevolutionEvent(rebels));
		assertEquals(".Revolution", started());
		GameStore g = saved();
		assertEquals(GameLogic.STAGE_REVOLUTION, g.getStage());
		assertEquals(GameStore.INIT_CAPITAL[1] + 25000, g.getCapital());
		assertEquals(5, g.getPopularity(2));
	}

	@Test
	public void invasionAndAssassinationAreWonOrEndTheGame() throws Exception {
		// With strength 9 the assassination of event 5 is survived and with defaults the invasion
		// of event 4 is repelled; the pair opened a second later with strength 0 is killed and
		// overrun.
		Event survived = event("5", g -> { g.setStrength(4, 4); g.setStrength(9); });
		Event repelled = event("4", g -> {});
		long t = System.currentTimeMillis();
		assertEquals("Shots fired at the presidential car", text(survived, R.id.lbl_event_headline));
		assertEquals("Invasion! The Leftotans march across the northern border", text(repelled, R.id.lbl_event_headline));
		Thread.sleep(1000);
		Event killed = event("5", g -> { g.setStrength(4, 4); g.setStrength(0); });
		Event overrun = event("4", g -> { g.setStrength(1, 0); g.setStrength(0); });
		long t2 = System.currentTimeMillis();
		// weak and strong give seek games with strength 0 and 9, so it can pick a seed where
		// resolveAssassination is false for the strong ruler or true for the weak one.
		GameStore weak = save(g -> g.setStrength(0)), strong = save(g -> g.setStrength(9));

		until(t, 6300, () -> !new GameLogic(app()).resolveAssassination(strong));
		assertEquals("You survived the attempt on your life.", text(survived, R.id.lbl_event_assassination));
		assertEquals("The invaders were thrown back!", text(repelled, R.id.lbl_event_assassination));
		until(t2, 6300, () -> new GameLogic(app()).resolveAssassination(weak));
		assertEquals("The assassin did not miss.", text(killed, R.id.lbl_event_assassination));
		assertEquals("The invaders took the palace.", text(overrun, R.id.lbl_event_assassination));
		assertEquals(View.VISIBLE, overrun.findViewById(R.id.lbl_event_assassination).getVisibility());

		// At 12800 ms the result screens move on: the first pair to Audience with the ruler alive,
		// and after t2 + 12800 the second pair to EndGame with the ruler dead; the order of the
		// checks matters, as both read the same save.
		until(t, 12800, () -> true);
		assertEquals(".Audience .Audience", started());
		assertTrue(saved().isAlive());
		until(t2, 12800, () -> true);
		assertEquals(".EndGame .EndGame", started());
		assertFalse(saved().isAlive());
	}

	@Test
	public void sanctionsAreImposedAndLiftedOrLeaveAtOnce() throws Exception {
		// The sanctions rule is turned on for these events.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_rule_sanctions", true).commit();
		// Events 15 and 14 in these states leave at once for Audience; the second shows no
		// headline at all, and the sanction on 8 is kept.
		Event twice = event("15", g -> { g.setPopularity(8, 3); g.setSanctionsActive(8, true); });
		assertEquals(".Audience", started());
		assertTrue(twice.isFinishing());
		Event none = event("14", g -> { g.setPopularity(7, 5); g.setSanctionsActive(8, true); });
		assertEquals(".Audience", started());
		assertTrue(none.isFinishing() && none.findViewById(R.id.lbl_event_headline) == null);
		assertTrue(saved().isSanctionActive(8));

		Event imposed = event("13", g -> g.setPopularity(7, 3));
		long t = System.currentTimeMillis();
		assertEquals("The Russians stop all trade with our country", text(imposed, R.id.lbl_event_headline));
		Thread.sleep(1000);
		Event lifted = event("16", g -> { g.setPopularity(8, 5); g.setSanctionsActive(8, true); });
		long t2 = System.currentTimeMillis();
		assertEquals("The Americans resume trade with our country", text(lifted, R.id.lbl_event_headline));
		// Imposing marks country 7 and raises costs by 5000; lifting clears 8 and leaves costs
		// 5000 below the start value.
		until(t, 6300, () -> true);
		assertTrue(saved().isSanctionActive(7));
		assertEquals(GameStore.INIT_COSTS[1] + 5000, saved().getCosts());
		until(t2, 6300, () -> true);
		assertFalse(saved().isSanctionActive(8));
		assertEquals(GameStore.INIT_COSTS[1] - 5000, saved().getCosts());
	}

	@Test
	public void getEventFiresByItsThreeConditions() {
		GameStore g = new GameStore(app());
		// With default values only event 8 fires, returning this five-field row.
		assertArrayEquals(new String[] {"8", "event_08", "7", "lbl_russians", "0"}, only(8, g));
		// Every condition must hold: event 2 fires with popularity 1 at 3 and strength 1 at 5 but
		// not with popularity 4 or strength 4; event 3 fires with popularity 3 at 7 but not at 6,
		// nor once strength 3 is set to 2.
		g.setPopularity(1, 4);
		g.setStrength(1, 5);
		assertNull(only(2, g));
		g.setPopularity(1, 3);
		assertEquals("2", only(2, g)[0]);
		g.setStrength(1, 4);
		assertNull(only(2, g));
		g.setPopularity(3, 6);
		assertNull(only(3, g));
		g.setPopularity(3, 7);
		assertEquals("3", only(3, g)[0]);
		g.setStrength(3, 2);
		assertNull(only(3, g));
	}

	/** getEvent with only this event in the list, whatever the draw. */
	private static String[] only(int id, GameStore g) {
		// In SQLite a comparison yields 1 or 0, so the named event gets probability 9 and every
		// other one -1; the change is written to the database and holds for later getEvent calls
		// in the same test.
		SQLite.getInstance(app()).getWritableDatabase()
				.execSQL("UPDATE dictator_events SET event_probability = (event_id = ?) * 10 - 1", new Object[] {id});
		return new GameLogic(app()).getEvent(g);
	}

	@Test
	public void invasionWinsOnlyAboveTheRulerAndArmy() {
		GameStore g = new GameStore(app());
		g.setStrength(3);
		g.setStrength(1, 3);
		g.setStrength(5, 6);
		assertFalse(new GameLogic(app()).resolveInvasion(g, 5));
		g.setStrength(5, 7);
		assertTrue(new GameLogic(app()).resolveInvasion(g, 5));
	}
}
