/*
 * Robolectric tests of DailyReward's alarm, notification and reward claims, of the boot receiver
 * switch that follows the alarm, and of QuickNotify. The alarm is checked through the shadow
 * AlarmManager, and the notification through the shadow NotificationManager under id 1234. Tapping
 * the notification or its action is replayed by taking the saved intents out of the PendingIntents
 * and building the activities they name. The reward is checked in the saved game's capital and in
 * the lastreward_timestamp preference.
 */
package com.telvalia.dictator.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.telvalia.dictator.BeginGame;
import com.telvalia.dictator.GameHelper;
import com.telvalia.dictator.GameStore;
import com.telvalia.dictator.R;
import com.telvalia.dictator.Settings;
import com.telvalia.dictator.StartMenu;
import com.telvalia.dictator.TestSupport;
import com.telvalia.dictator.Treasury;
import com.telvalia.lib.utils.QuickNotify;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {
	private Application app;
	private SharedPreferences prefs;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notes;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
		notes = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * True only for an explicit enabled state; the manifest default counts as not enabled.
	 */
	static boolean bootEnabled(Context c) {
		return c.getPackageManager().getComponentEnabledSetting(new ComponentName(c, BootReceiver.class))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	/**
	 * Returns 08:00:00.000 in the default time zone, daysAhead days from today.
	 */
	static Calendar eight(int daysAhead) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, daysAhead);
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Fails unless exactly one alarm is scheduled, then returns it.
	 */
	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.getScheduledAlarms().get(0);
	}

	@Test
	public void startMenuSchedulesOneDailyAlarmAtEightSkippingTodayFirst() {
		// a zone where it is now between 04:00 and 05:00, so today's 08:00 is still ahead
		TimeZone zone = TimeZone.getDefault();
		// Example: at 10:xx UTC the offset is -6, so GMT-6 reads 04:xx; at 17:xx UTC it is -13,
		// which is below -12 and becomes +11, and 17 + 11 wraps to 04:xx.
		int offset = 4 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
		try {
			Robolectric.buildActivity(StartMenu.class).setup();
			ShadowLooper.idleMainLooper();
			// Even with today's 08:00 still ahead, the first alarm is set for tomorrow's 08:00.
			ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			// Compared in whole seconds so milliseconds left on the clock do not matter.
			assertEquals(eight(1).getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
			Intent fire = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(DailyReward.ACTION_NOTIFY, fire.getAction());
			assertEquals(IntentReceiver.class.getName(), fire.getComponent().getClassName());
			assertTrue(bootEnabled(app));

			Robolectric.buildActivity(StartMenu.class).setup();
			ShadowLooper.idleMainLooper();
			// A second menu start leaves the single alarm at the same time.
			assertEquals(alarm.getTriggerAtMs(), onlyAlarm().getTriggerAtMs());

			// once the first was scheduled, the next 08:00 is today's
			new DailyReward(app).cancelRewardNotification(false);
			new DailyReward(app).scheduleRewardNotification(false);
			assertEquals(eight(0).getTimeInMillis() / 1000, onlyAlarm().getTriggerAtMs() / 1000);
		} finally {
			// Restores the zone so later tests see the original default.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void alarmPostsRewardNotificationOrCancelsItselfWhenTurnedOff() {
		new DailyReward(app).scheduleRewardNotification(true);
		ShadowLooper.idleMainLooper();
		alarms.fireAlarm(onlyAlarm());
		ShadowLooper.idleMainLooper();

		// The fired alarm posts the reward notification under id 1234.
		Notification n = notes.getNotification(1234);
		assertEquals(app.getString(R.string.lbl_reward_title), n.extras.getString(Notification.EXTRA_TITLE));
		String money = new GameHelper(app).formatMoney(DailyReward.REWARD, false);
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		boolean known = false;
		// The text must equal one of the reward templates formatted with the formatted REWARD
		// amount.
		for (String t : app.getResources().getStringArray(R.array.lbl_reward_text)) {
			known |= String.format(t, money).equals(text);
		}
		assertTrue(text, known && text.contains("150"));
		assertNotNull(n.getLargeIcon());
		assertEquals(1, n.actions.length);
		assertEquals(app.getString(R.string.lbl_reward_settings), n.actions[0].title.toString());

		((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With notifications turned off, the next firing posts nothing and removes both the alarm
		// and the boot receiver.
		prefs.edit().putBoolean("pref_notifications", false).commit();
		alarms.fireAlarm(onlyAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(0, notes.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(new DailyReward(app).isAlarmScheduled());
		assertFalse(bootEnabled(app));
	}

	/**
	 * Posts a notification and returns its tap intent, which carries ACTION_REWARD to StartMenu.
	 */
	private Intent tapNotification() {
		new DailyReward(app).sendRewardNotification();
		Intent tap = shadowOf(notes.getNotification(1234).contentIntent).getSavedIntent();
		assertEquals(DailyReward.ACTION_REWARD, tap.getAction());
		assertEquals(StartMenu.class.getName(), tap.getComponent().getClassName());
		return tap;
	}

	/**
	 * StartMenu may name the next screen in a "target" extra; otherwise the started intent's class
	 * is that screen.
	 */
	private Class<?> opened(StartMenu menu) {
		Intent next = shadowOf(menu).getNextStartedActivity();
		return next.hasExtra("target") ? (Class<?>)next.getSerializableExtra("target")
				: shadowOf(next).getIntentClass();
	}

	@Test
	public void tappingNotificationStartsNewGameWithReward() {
		long before = System.currentTimeMillis();
		StartMenu menu = Robolectric.buildActivity(StartMenu.class, tapNotification()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(BeginGame.class, opened(menu));
		GameStore game = new GameStore(app);
		game.loadGame();
		// With no saved game, the reward starts a new game with INIT_CAPITAL[1] plus REWARD.
		assertEquals(GameStore.INIT_CAPITAL[1] + DailyReward.REWARD, game.getCapital());
		assertTrue(prefs.getLong("lastreward_timestamp", 0) >= before);
	}

	@Test
	public void tappingNotificationResumesSavedGameWithCostsAndReward() {
		// Month 3, stage 1202 and capital 1000 are saved, so the tap must resume this game
		// instead.
		GameStore saved = new GameStore(app, 1);
		saved.setMonth(3);
		saved.setStage(1202);
		saved.setCapital(1000);
		saved.saveGame();
		StartMenu menu = Robolectric.buildActivity(StartMenu.class, tapNotification()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(Treasury.class, opened(menu));
		GameStore game = new GameStore(app);
		game.loadGame();
		assertEquals(3, game.getMonth());
		// Resuming adds INIT_COSTS[1] and the reward to the saved 1000 and opens Treasury.
		assertEquals(1000 + GameStore.INIT_COSTS[1] + DailyReward.REWARD, game.getCapital());
		assertTrue(prefs.getLong("lastreward_timestamp", 0) > 0);
	}

	@Test
	public void settingsActionDismissesNotificationAndOpensSettings() throws Exception {
		new DailyReward(app).sendRewardNotification();
		Notification.Action settings = notes.getNotification(1234).actions[0];
		assertEquals(DailyReward.ACTION_DISABLE, shadowOf(settings.actionIntent).getSavedIntent().getAction());
		// Sending the action's PendingIntent delivers ACTION_DISABLE, which removes the
		// notification and starts Settings.
		settings.actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertNull(notes.getNotification(1234));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
		// Building Settings from that intent checks that it opens.
		Robolectric.buildActivity(Settings.class, opened).setup();
	}

	@Test
	public void settingsSwitchCancelsAndSchedulesTheAlarm() {
		new DailyReward(app).scheduleRewardNotification(true);
		ShadowLooper.idleMainLooper();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		int position = 0;
		while (items.getItem(position) != settings.findPreference("pref_notifications")) position++;

		// Clicks the item through the screen as a tap would, so the preference toggles and its
		// change listener runs.
		screen.onItemClick(settings.getListView(), null, position, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean("pref_notifications", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(bootEnabled(app));

		// A second click turns notifications back on, which schedules one alarm and enables the
		// boot receiver again.
		screen.onItemClick(settings.getListView(), null, position, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getBoolean("pref_notifications", false));
		onlyAlarm();
		assertTrue(bootEnabled(app));
	}

	@Test
	public void rewardIsAvailableAfterTwentyFourHoursAndWhenNeverClaimed() {
		long now = System.currentTimeMillis();
		// Available for 0, -1, exactly one day ago and two days ago.
		for (long last : new long[] {0, -1, now - AlarmManager.INTERVAL_DAY, now - 2 * AlarmManager.INTERVAL_DAY}) {
			prefs.edit().putLong("lastreward_timestamp", last).commit();
			assertTrue(String.valueOf(last), new DailyReward(app).isRewardAvailable());
		}
		// Not available now or one minute short of a full day.
		for (long last : new long[] {now, now - AlarmManager.INTERVAL_DAY + 60000}) {
			prefs.edit().putLong("lastreward_timestamp", last).commit();
			assertFalse(String.valueOf(last), new DailyReward(app).isRewardAvailable());
		}
	}

	@Test
	public void alarmIsScheduledUntilCancelled() {
		DailyReward reward = new DailyReward(app);
		assertFalse(reward.isAlarmScheduled());
		reward.scheduleRewardNotification(false);
		assertTrue(reward.isAlarmScheduled());
		// Cancelling clears both the alarm and what isAlarmScheduled finds.
		reward.cancelRewardNotification(false);
		assertFalse(reward.isAlarmScheduled());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void quickNotifySendsNothingWithoutTarget() {
		QuickNotify notify = new QuickNotify(app);
		// Without a target nothing is posted and send returns -1; with one it returns the id and
		// applies the color.
		assertEquals(-1, notify.send(5));
		assertEquals(0, notes.size());
		notify.setTarget(StartMenu.class);
		notify.setColor(Color.RED);
		assertEquals(5, notify.send(5));
		assertEquals(Color.RED, notes.getNotification(5).color);
	}
}
