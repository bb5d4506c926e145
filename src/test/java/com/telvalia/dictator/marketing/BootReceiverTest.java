/*
 * Robolectric test that the boot broadcast puts the daily reward alarm back. It schedules the
 * alarm, which also enables the boot receiver, then removes the alarm and its PendingIntent as a
 * reboot would, sends BOOT_COMPLETED and checks that exactly one daily alarm with the notify
 * action exists again.
 */
package com.telvalia.dictator.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.telvalia.dictator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void bootCompletedSchedulesTheAlarmAgain() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager manager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(manager);
		new DailyReward(app).scheduleRewardNotification(true);
		ShadowLooper.idleMainLooper();
		// Kept so the same alarm and PendingIntent can be removed below.
		ShadowAlarmManager.ScheduledAlarm before = alarms.getScheduledAlarms().get(0);
		assertTrue(DailyRewardTest.bootEnabled(app));

		// a reboot loses the alarm and its PendingIntent, not the receiver's enabled state
		manager.cancel(before.operation);
		// Cancelling the PendingIntent as well keeps isAlarmScheduled from finding the old one.
		before.operation.cancel();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Exactly one alarm, so the receiver schedules again without adding a duplicate.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm after = alarms.getScheduledAlarms().get(0);
		assertEquals(DailyReward.ACTION_NOTIFY, shadowOf(after.operation).getSavedIntent().getAction());
		assertEquals(AlarmManager.INTERVAL_DAY, after.getIntervalMs());
		assertTrue(new DailyReward(app).isAlarmScheduled());
	}
}
