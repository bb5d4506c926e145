/*
 * Robolectric tests of StartMenu's first screen and of how it carries an old single high score
 * over to the per-difficulty store. The first test stores a difficulty, builds the menu and checks
 * its buttons, difficulty label and banner. The second builds the menu twice to show that the old
 * score is moved on the first start and does not replace a later score.
 */
package com.telvalia.dictator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalia.lib.utils.application.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

	@Test
	public void startMenuOpensWithItsButtonsDifficultyAndBundledBanner() {
		// The tests depend on the application class being AppController.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("pref_difficulty", "2").commit();
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		ShadowLooper.idleMainLooper();

		for (int id : new int[] {R.id.b_new, R.id.b_resume, R.id.b_settings, R.id.b_pp}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		// A fresh application has no saved game, so Resume is shown but disabled.
		assertFalse(((Button)menu.findViewById(R.id.b_resume)).isEnabled());
		String hard = menu.getResources().getStringArray(R.array.pref_difficulty)[2];
		assertTrue(((TextView)menu.findViewById(R.id.lbl_difficulty)).getText().toString().contains(hard));

		FrameLayout banner = (FrameLayout)menu.findViewById(R.id.l_adbanner_start);
		// The last child sits on top of the frame, so the banner shown is an image with a
		// drawable.
		View shown = banner.getChildAt(banner.getChildCount() - 1);
		assertTrue(shown instanceof ImageView);
		assertTrue(((ImageView)shown).getDrawable() != null);
	}

	@Test
	public void oldHighScoreMovesOnceAndLeavesLaterScoresStanding() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("hiscore", 300).commit();
		Robolectric.buildActivity(StartMenu.class).setup();
		GameHelper helper = new GameHelper(RuntimeEnvironment.getApplication());
		// The first menu moved the old score of 300 into difficulty 1.
		assertEquals(300, helper.getHiScore(1));
		helper.setHiScore(1, 800);
		StartMenu menu = Robolectric.buildActivity(StartMenu.class).setup().get();
		// A second menu start shows 800, so the old 300 is not copied again.
		assertEquals("High score: 800", ((TextView)menu.findViewById(R.id.lbl_hiscore)).getText().toString());
	}
}
