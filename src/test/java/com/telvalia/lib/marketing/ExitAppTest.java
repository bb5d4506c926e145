/*
 * Tests ExitApp's confirmation dialog. press builds a fresh activity and shows the dialog with
 * More games enabled and an exit intent to StartMenu. It checks the message and the three button
 * labels, clicks one button, and checks that the dialog has closed. The test then checks each
 * button's outcome. More games opens a market search for the publisher and finishes the activity.
 * Yes starts the exit intent and finishes. No starts nothing and leaves the activity running.
 */
package com.telvalia.lib.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telvalia.dictator.StartMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitAppTest {

	// Shows the dialog with More games and an exit intent, then presses one of its buttons.
	private static AppCompatActivity press(int button) {
		// A new activity for each press keeps the started-activity queue and the finishing state
		// separate for each button.
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ExitApp exit = new ExitApp(activity);
		exit.moreGamesEnabled(true);
		exit.setExitIntent(new Intent(activity, StartMenu.class));
		exit.show();
		// Runs pending main-looper work so the dialog is showing before the latest dialog is
		// fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.exit_areyousure), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The Yes and No labels come from the utils library's resources, while the message and
		// More games label come from the marketing resources.
		assertEquals(activity.getString(com.telvalia.lib.utils.R.string.lbl_yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(com.telvalia.lib.utils.R.string.lbl_no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(activity.getString(R.string.exit_moregames), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(button).performClick();
		// Lets the click's effects run before checking that the dialog is gone and before the
		// caller inspects started activities.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		return activity;
	}

	@Test
	public void moreOpensThePublishersGamesYesStartsTheExitIntentAndNoStays() {
		AppCompatActivity more = press(DialogInterface.BUTTON_NEUTRAL);
		// getNextStartedActivity removes and returns the first intent the activity started.
		Intent search = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("market://search?q=pub:\"Telvalia\"", search.getDataString());
		assertTrue(more.isFinishing());

		AppCompatActivity yes = press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(StartMenu.class.getName(), shadowOf(yes).getNextStartedActivity().getComponent().getClassName());
		assertTrue(yes.isFinishing());

		AppCompatActivity no = press(DialogInterface.BUTTON_NEGATIVE);
		// null here means No started no activity at all.
		assertNull(shadowOf(no).getNextStartedActivity());
		assertFalse(no.isFinishing());
	}
}
