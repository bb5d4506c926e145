/*
 * Robolectric tests of the Decision screen, opened with a DecisionId extra after a game is saved
 * through EventsTest's helpers: a standard decision shows its question, costs and advice and
 * applies them on yes, special decisions change strength, the helicopter and the Swiss balance,
 * and aid requests show a delayed answer. The click helper turns each button press into the result
 * code the screen finished with, so a refusal that keeps the screen open is told apart from
 * RESULT_CANCELED and RESULT_OK.
 */
package com.telvalia.dictator;

import static com.telvalia.dictator.EventsTest.app;
import static com.telvalia.dictator.EventsTest.save;
import static com.telvalia.dictator.EventsTest.saved;
import static com.telvalia.dictator.EventsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DecisionTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Saves the game as changed, then builds the screen for id and runs posted work so it has run
	 * before the test reads the screen.
	 */
	private static Decision decision(int id, Consumer<GameStore> change) {
		save(change);
		Intent i = new Intent(app(), Decision.class).putExtra("DecisionId", id);
		Decision d = Robolectric.buildActivity(Decision.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return d;
	}

	/** Clicks a button and returns the result the decision ended with, or 1 if it stays open. */
	private static int click(Activity d, int button) {
		d.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		// 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it marks a screen that is still
		// open.
		return d.isFinishing() ? shadowOf(d).getResultCode() : 1;
	}

	@Test
	public void standardDecisionShowsItsCostsAdviceAndOutcome() {
		Decision d = decision(25, g -> {});
		assertEquals("Build a paved road from the capital to San Miro", text(d, R.id.lbl_audience_question));
		assertEquals("Treasury of Carandor loses $90,000", text(d, R.id.lbl_audience_capital));
		assertEquals("Monthly costs fall by $2,000", text(d, R.id.lbl_audience_costs));
		// Advice keeps the screen open and shows a dialog whose consequence text must name both
		// popularity effects.
		assertEquals(1, click(d, R.id.b_advice));
		String advice = ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.lbl_consiquences)).getText().toString();
		assertTrue(advice, advice.contains("Peasants popularity 1") && advice.contains("Landowners popularity 1"));
		// Yes finishes with RESULT_OK and saves the effects: capital 90000 and costs 2000 below
		// their starting values, popularity 2 at 5, and decision 25 marked made.
		assertEquals(Activity.RESULT_OK, click(d, R.id.b_audience_yes));
		GameStore g = saved();
		assertEquals(GameStore.INIT_CAPITAL[1] - 90000, g.getCapital());
		assertEquals(GameStore.INIT_COSTS[1] - 2000, g.getCosts());
		assertEquals(5, g.getPopularity(2));
		assertTrue(g.isDecisionMade(25));

		// With capital 89999, one dollar short of the 90000 cost, yes keeps the screen open and
		// shows the can't-afford alert.
		assertEquals(1, click(decision(25, s -> s.setCapital(89999)), R.id.b_audience_yes));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.lbl_decision_cantafford), shadowOf(alert).getMessage().toString());
		// No finishes with RESULT_CANCELED and leaves the capital and the made flag untouched.
		assertEquals(Activity.RESULT_CANCELED, click(decision(20, s -> {}), R.id.b_audience_no));
		assertEquals(GameStore.INIT_CAPITAL[1], saved().getCapital());
		assertFalse(saved().isDecisionMade(20));
		// Decision 26 finishes with RESULT_OK on yes yet is not marked made, so it can be taken
		// again.
		assertEquals(Activity.RESULT_OK, click(decision(26, s -> {}), R.id.b_audience_yes));
		assertFalse(saved().isDecisionMade(26));

		// With the no-advice rule on, the advice button is gone.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_rule_noadvice", true).commit();
		assertEquals(View.GONE, decision(25, s -> {}).findViewById(R.id.b_advice).getVisibility());
	}

	@Test
	public void specialDecisionsGuardHelicopterAndSwissAccount() {
		click(decision(34, g -> {}), R.id.b_audience_yes);
		assertEquals(GameStore.INIT_MYSTR[1] + 2, saved().getStrength());
		click(decision(35, g -> {}), R.id.b_audience_yes);
		assertTrue(saved().hasHelicopter());

		// Decision 36 with capital 1001 moves 500 to the Swiss account, leaving 501; decision 44
		// with 501 in each brings 250 back, leaving 751 and 251. Neither is marked made.
		Decision d = decision(36, g -> g.setCapital(1001));
		assertEquals("Treasury of Carandor loses $500", text(d, R.id.lbl_audience_capital));
		click(d, R.id.b_audience_yes);
		assertEquals(501, saved().getCapital());
		assertEquals(500, saved().getSwissBalance());
		d = decision(44, g -> { g.setCapital(501); g.setSwissBalance(501); });
		assertEquals("Treasury of Carandor gains $250", text(d, R.id.lbl_audience_capital));
		click(d, R.id.b_audience_yes);
		assertEquals(751, saved().getCapital());
		assertEquals(251, saved().getSwissBalance());
		assertFalse(saved().isDecisionMade(36) || saved().isDecisionMade(44));

		// An empty Swiss account blocks 44 and an empty treasury blocks 36; each keeps the screen
		// open.
		assertEquals(1, click(decision(44, g -> g.setSwissBalance(0)), R.id.b_audience_yes));
		assertEquals(1, click(decision(36, g -> g.setCapital(0)), R.id.b_audience_yes));
	}

	/**
	 * Builds the screen only through create, start and resume, so the continue button can be
	 * checked hidden before posted work runs; idling must move the clock by at least 5000 ms, and
	 * only then must the response text appear, formatted with the value the test gives for each id
	 * and $260,000.
	 */
	private static Decision aid(int id, Consumer<GameStore> change, int response) {
		save(change);
		Decision d = Robolectric.buildActivity(Decision.class, new Intent(app(), Decision.class).putExtra("DecisionId", id))
				.create().start().resume().get();
		assertEquals(View.GONE, d.findViewById(R.id.b_aid_continue).getVisibility());
		long start = SystemClock.uptimeMillis();
		ShadowLooper.idleMainLooper();
		assertTrue(SystemClock.uptimeMillis() - start >= 5000);
		assertEquals(String.format(d.getString(response), id == 37 ? "Russians" : "4", "$260,000"), text(d, R.id.lbl_aid_response));
		return d;
	}

	@Test
	public void aidIsTooEarlyRefusedOrGrantedAfterTheSeal() {
		// Month 4 is too early: continue cancels and 37 stays unmade.
		Decision d = aid(37, g -> g.setMonth(4), R.string.lbl_aid_tooearly);
		assertEquals("Ask the Russians for aid", text(d, R.id.lbl_aid_title));
		assertEquals(Activity.RESULT_CANCELED, click(d, R.id.b_aid_continue));
		assertFalse(saved().isDecisionMade(37));

		// In month 5 with popularity 8 at 4 the request is refused: continue returns RESULT_OK, 38
		// is marked made and capital stays at its start value.
		d = aid(38, g -> { g.setMonth(5); g.setPopularity(8, 4); }, R.string.lbl_aid_failure);
		assertEquals(Activity.RESULT_OK, click(d, R.id.b_aid_continue));
		assertTrue(saved().isDecisionMade(38));
		assertEquals(GameStore.INIT_CAPITAL[1], saved().getCapital());

		// With popularity 7 at 5 the request is granted and adds 260000 to capital.
		d = aid(37, g -> { g.setMonth(5); g.setPopularity(7, 5); }, R.string.lbl_aid_success);
		assertEquals(Activity.RESULT_OK, click(d, R.id.b_aid_continue));
		assertEquals(GameStore.INIT_CAPITAL[1] + 260000, saved().getCapital());
	}
}
