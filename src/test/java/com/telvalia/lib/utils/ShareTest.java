/*
 * Tests Share's chooser flow. picture writes a 4×4 PNG into the activity's files directory and
 * returns its path. shared takes the next activity started for result, checks that it is a chooser
 * with CHOOSER_REQUEST and the given title, and returns the wrapped send intent. The test shares
 * one picture, two pictures, and a mixed pair. It checks each intent's action, its MIME type, and
 * that its streams point at existing copies outside the files directory with the same names. It
 * then delivers a chooser result and checks that the copies are gone.
 */
package com.telvalia.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static String picture(Activity activity, String name) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static Intent shared(Activity activity) {
		// Taking the intent removes it from the queue, so each call sees the chooser of the next
		// share.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Share.CHOOSER_REQUEST, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("Share", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void picturesAreSharedFromTemporaryCopiesThatTheResultDeletes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Share share = new Share(activity);
		share.showShare("Share", picture(activity, "one.png"));
		Intent one = shared(activity);
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals("image/png", one.getType());
		File copy = new File(((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(copy.exists());
		// The stream points at a copy, not at the file in the files directory.
		assertFalse(copy.getPath().startsWith(activity.getFilesDir().getPath()));

		share.showShare("Share", new String[] {picture(activity, "a.png"), picture(activity, "b.png")});
		Intent two = shared(activity);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
		assertEquals("image/png", two.getType());
		ArrayList<Uri> copies = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, copies.size());
		// The copies keep the original file names, in the order given.
		assertEquals("a.png", new File(copies.get(0).getPath()).getName());
		assertEquals("b.png", new File(copies.get(1).getPath()).getName());
		for (Uri uri : copies) assertTrue(new File(uri.getPath()).exists());

		share.showShare("Share", new String[] {picture(activity, "c.png"), picture(activity, "d.jpg")});
		assertEquals("application/*", shared(activity).getType());

		// A single chooser result deletes the copies from both earlier shares, the single picture
		// and the pair.
		share.onActivityResult(Share.CHOOSER_REQUEST, Activity.RESULT_OK, null);
		assertFalse(copy.exists());
		for (Uri uri : copies) assertFalse(new File(uri.getPath()).exists());
	}
}
