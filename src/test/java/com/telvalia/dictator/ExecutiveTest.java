/*
 * Robolectric tests for the Executive decision lists and for the rule preferences that decide
 * which decisions and events the database offers. A save is seeded through the shared
 * `EventsTest.save` helper before the activity is built. Small helpers read a list level as one
 * joined string, click a row and toggle the repeat rule. `TestSupport.reset()` runs before each
 * test, so every case starts from a clean state.
 */
package com.telvalia.dictator;

import static com.telvalia.dictator.EventsTest.app;
import static com.telvalia.dictator.EventsTest.save;
import static com.telvalia.dictator.EventsTest.saved;
import static com.telvalia.dictator.EventsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import com.telvalia.lib.adnetworks.interstitial.AdDefaultInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExecutiveTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Joins every adapter item with "|" so a whole list level can be checked in one assertion;
	 * assumes each item is a String.
	 */
	private static String rows(Executive e) {
		ListAdapter a = e.getListView().getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) rows.add((String)a.getItem(i));
		return String.join("|", rows);
	}

	/**
	 * Idles the main looper after the shadow click so that whatever the click posted has run
	 * before the caller asserts, whether a list swap or an activity start.
	 */
	private static void pick(Executive e, int position) {
		shadowOf(e.getListView()).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Uses commit rather than apply so the rule is written before the next store or activity is
	 * built.
	 */
	private static void repeats(boolean allowed) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_rule_repeat", allowed).commit();
	}

	@Test
	public void categoriesListTheDecisionsStillOpenThenContinueToTheAudience() {
		// Decisions 20 and 21 are recorded before the month moves to 6; with the repeat rule off,
		// one of them is missing from the army list, and it shows up as the first row once repeats
		// are allowed.
		save(g -> { g.addDecision(20); g.addDecision(21); g.setMonth(6); });
		Executive e = Robolectric.buildActivity(Executive.class).setup().get();
		assertEquals(GameLogic.STAGE_EXECUTIVE, saved().getStage());
		String root = "Army and police|Economy and taxes|Public works|Foreign affairs|Personal affairs|Buy money";
		assertEquals(root, rows(e));
		pick(e, 0);
		assertEquals("Pay informers to watch the harbour district|Recruit a personal guard of picked men", rows(e));
		// Inside a category the continue button is hidden; it is clicked further down only after
		// back has returned to the root list.
		assertEquals(View.GONE, e.findViewById(R.id.b_exec_continue).getVisibility());
		pick(e, 1);
		Intent decision = shadowOf(e).getNextStartedActivity();
		assertEquals(34, decision.getIntExtra("DecisionId", 0));
		// Back from a category goes up to the root list instead of closing the screen.
		e.onBackPressed();
		assertEquals(root, rows(e));
		assertFalse(e.isFinishing());

		// Continue finishes the screen and goes through the interstitial; closing the ad is what
		// starts the Audience screen.
		e.findViewById(R.id.b_exec_continue).performClick();
		assertTrue(e.isFinishing());
		Intent ad = shadowOf(e).getNextStartedActivity();
		assertEquals(AdDefaultInterstitial.class.getName(), ad.getComponent().getClassName());
		AdDefaultInterstitial interstitial = Robolectric.buildActivity(AdDefaultInterstitial.class, ad).setup().get();
		interstitial.findViewById(R.id.close_button).performClick();
		assertEquals(".Audience", started());

		// A fresh activity is built after the preference is committed. With repeats allowed, the
		// decision taken in month 0 is offered again by month 6, by the six-month window traced in
		// the next test.
		repeats(true);
		e = Robolectric.buildActivity(Executive.class).setup().get();
		pick(e, 0);
		assertEquals("Raise the soldiers' pay|Pay informers to watch the harbour district|Recruit a personal guard of picked men", rows(e));
	}

	@Test
	public void decisionIsMadeUntilTheRepeatRuleLetsItAgain() {
		GameStore g = new GameStore(app());
		g.setMonth(2);
		g.addDecision(20);
		// Id 2 was never recorded, so it reads as not made even though the month matches.
		assertFalse(g.isDecisionMade(2));
		// With the repeat rule off, a decision stays made however far the month advances.
		g.setMonth(100);
		assertTrue(g.isDecisionMade(20));

		repeats(true);
		// The store is rebuilt only after the preference is committed, so the one used below sees
		// the rule set.
		g = new GameStore(app());
		g.setMonth(2);
		g.addDecision(20);
		// Worked window: taken in month 2, still made in month 7 (5 months on), free again in
		// month 8 (6 months on).
		g.setMonth(7);
		assertTrue(g.isDecisionMade(20));
		g.setMonth(8);
		assertFalse(g.isDecisionMade(20));
		// Taking it again in month 8 restarts the window, so it is still made in month 13.
		g.addDecision(20);
		g.setMonth(13);
		assertTrue(g.isDecisionMade(20));
	}

	@Test
	public void purchaseResultReachingARecreatedListLeavesItOpen() {
		save(g -> {});
		// `recreate` rebuilds the activity, then a cancelled result for request code 10001 with
		// null data is delivered to the new instance, which must stay open.
		ActivityController<Executive> c = Robolectric.buildActivity(Executive.class).setup().recreate();
		c.get().onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertFalse(c.get().isFinishing());
	}

	/**
	 * Each decision in the category adds its id and the first character of its third field, `t` or
	 * `f` in the expected strings.
	 */
	private static String ids(int category) {
		StringBuilder ids = new StringBuilder();
		for (String[] d : new Database(app()).getDecisionsByCategory(category)) ids.append(d[0]).append(d[2].charAt(0));
		return ids.toString();
	}

	/**
	 * Lists the ids returned by `getEvents(0)`, each followed by a space.
	 */
	private static String events() {
		StringBuilder ids = new StringBuilder();
		for (String[] e : new Database(app()).getEvents(0)) ids.append(e[0]).append(' ');
		return ids.toString();
	}

	@Test
	public void ruleFilterOffersRulesZeroAndThoseAllowed() {
		// With no rule preferences set, only decision 22 is offered in category 2 and event 7 is
		// absent.
		assertEquals("22t", ids(2));
		assertEquals("35f36t", ids(5));
		assertEquals("1 2 3 4 5 6 8 ", events());
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_rule_macroeconomics", true)
				.putBoolean("pref_rule_sanctions", true).putBoolean("pref_rule_swissrebate", true).commit();
		// Turning the three rules on adds decisions 23, 24 and 44 and events 7 and 13 to 16, while
		// the earlier entries keep their order.
		assertEquals("22t23f24f", ids(2));
		assertEquals("35f36t44t", ids(5));
		assertEquals("1 2 3 4 5 6 7 8 13 14 15 16 ", events());
	}
}
