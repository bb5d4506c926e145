/*
 * Tests UI's dialogs: the default title of the Terms dialog, and the numberpad. numberpad shows a
 * pad of the given length and masking on a fresh activity and returns the dialog. Its listener
 * appends every response to one shared list, so responses from several pads are collected in
 * order. press clicks the given keys, runs the looper, and returns the displayed text.
 */
package com.telvalia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UITest {
	private final List<Integer> responses = new ArrayList<>();

	private Dialog numberpad(int length, boolean masking) {
		UI ui = new UI(Robolectric.buildActivity(Activity.class).setup().get());
		ui.setOnUIListener(new UI.OnUIListener() {
			public void onTosResponse(boolean response) {}
			public void onNumberpadResponse(int response) { responses.add(response); }
			public void onNumberpadKeyPressed(int keyId) {}
		});
		ui.showNumberpad("PIN", length, masking);
		return ShadowDialog.getLatestDialog();
	}

	private static String press(Dialog pad, int... keys) {
		for (int key : keys) pad.findViewById(key).performClick();
		ShadowLooper.idleMainLooper();
		return ((TextView) pad.findViewById(R.id.txt_output)).getText().toString();
	}

	@Test
	public void termsDialogWithoutATitleIsTitledTermsAndConditions() {
		new UI(Robolectric.buildActivity(Activity.class).setup().get()).showTnc();
		assertEquals("Terms and Conditions", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void numberpadTakesDigitsUpToItsLengthClearsAndReports() {
		Dialog pad = numberpad(3, false);
		assertEquals("0", press(pad));
		// The fourth digit is ignored because the pad holds only three.
		assertEquals("123", press(pad, R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4));
		// Delete clears the whole entry back to "0", not just the last digit.
		assertEquals("0", press(pad, R.id.b_delete));
		// The first digit replaces the shown "0", so 9 then 0 reads "90".
		assertEquals("90", press(pad, R.id.b_9, R.id.b_0));
		press(pad, R.id.b_ok);

		// Cancelling the pad reports -1, the second expected response.
		numberpad(8, false).cancel();
		ShadowLooper.idleMainLooper();

		pad = numberpad(4, true);
		// A masked pad starts empty, not at "0".
		assertEquals("", press(pad));
		// Each digit shows as "*", but OK reports the digits themselves, 507.
		assertEquals("***", press(pad, R.id.b_5, R.id.b_0, R.id.b_7));
		press(pad, R.id.b_ok);
		assertEquals(List.of(90, -1, 507), responses);
	}
}
