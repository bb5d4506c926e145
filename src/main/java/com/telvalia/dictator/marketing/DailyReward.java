/*
 * Tracks when the daily money reward was last granted and drives a daily 8:00 reminder
 * notification through AlarmManager. The last-reward timestamp is kept in default
 * SharedPreferences and copied into a field when the object is built. Scheduling and cancelling
 * can run directly or be sent as broadcasts to IntentReceiver, which calls back into a new
 * instance with async false. The alarm fires ACTION_NOTIFY at the same receiver, which posts the
 * notification. The alarm's PendingIntent is matched by MASTER_ID, the receiver class and the
 * action, so scheduling, checking and cancelling must build it the same way.
 */
package com.telvalia.dictator.marketing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.telvalia.dictator.GameHelper;
import com.telvalia.dictator.R;
import com.telvalia.dictator.Settings;
import com.telvalia.dictator.StartMenu;
import com.telvalia.lib.utils.QuickNotify;

import java.util.Calendar;
import java.util.Random;

public class DailyReward {
	
	public static final int REWARD = 150000; // how much money per day
	
	private static final int SERVER_VERSION = 1;
	private static final int SERVER_METHOD = 1002;
	
	public static final String ACTION_SCHEDULE = "com.telvalia.dictator.marketing.ACTION_SCHEDULE";
	public static final String ACTION_NOTIFY = "com.telvalia.dictator.marketing.ACTION_NOTIFY";
	public static final String ACTION_CANCEL = "com.telvalia.dictator.marketing.ACTION_CANCEL";
	public static final String ACTION_REWARD = "com.telvalia.dictator.marketing.ACTION_REWARD";
	public static final String ACTION_DISABLE = "com.telvalia.dictator.marketing.ACTION_DISABLE";
	
	/**
	 * Preference key for the user's notification opt-out; when the key is absent, notifications
	 * count as allowed.
	 */
	private static final String PREF_PERMISSION_ID = "pref_notifications";
	
	private static final String SERVER_DOMAIN = "rewards.example";
	private static final int SERVER_PORT = 80;
	private static final String SERVER_PATH = "/daily_reward.php";
	
	/**
	 * Serves both as the alarm PendingIntent request code and as the notification id, which is
	 * what lets launchSettings dismiss the posted notification.
	 */
	private static final int MASTER_ID = 1234;
	private static final Class<?> RECIEVER = IntentReceiver.class;
	private static final Class<?> BOOT_RECIEVER = BootReceiver.class;
	
	private static final Boolean SERVER_ACTIVE = false;
	
	private Context context;
	
	private SharedPreferences pref;
	/**
	 * Timestamp in milliseconds; 0 means nothing stored yet, and -1 marks that the first alarm was
	 * scheduled before any reward was taken.
	 */
	private long lastReward;
	
	public DailyReward(Context context) {
		this.context = context;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		lastReward = pref.getLong("lastreward_timestamp", 0);
	}
	
	/**
	 * Taking the reward stores the current time as the last reward, so isRewardAvailable returns
	 * false for the next 24 hours.
	 */
	public int getReward() {
		setLastReward();
		return REWARD;
	}
	
	/**
	 * Truncates both now and the last reward to whole seconds and requires a gap of at least one
	 * day. For example, a last reward at 10:00:00.5 yesterday and now at 10:00:00.3 both become
	 * 10:00:00, a gap of exactly 86,400,000 ms, so it returns true. A stored 0 or -1 always gives
	 * true.
	 */
	public boolean isRewardAvailable() {
		Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(System.currentTimeMillis());
        midnight.set(Calendar.MILLISECOND, 0);
        
        long midnightLong = midnight.getTimeInMillis();
        
        midnight.setTimeInMillis(lastReward);
        midnight.set(Calendar.MILLISECOND, 0);
        
        long daysSinceLast = midnightLong - midnight.getTimeInMillis();
        
        if (daysSinceLast >= AlarmManager.INTERVAL_DAY) return true;
        else return false;
	}

	public boolean isNotificationAllowed() {
		return pref.getBoolean(PREF_PERMISSION_ID, true);
	}
	
	/**
	 * With async true this only broadcasts ACTION_SCHEDULE, and the receiver then calls back with
	 * false. Otherwise nothing happens when an alarm already exists.
	 */
	public void scheduleRewardNotification(boolean async) {
		if (async) {
			context.sendBroadcast(setIntent(ACTION_SCHEDULE));
		}
		else if (!isAlarmScheduled()) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			
			// Moves the target to 8:00 tomorrow if today's 8:00 has passed, or on the first run,
			// so no reminder fires on the day the alarm is first set.
			if (cal.getTimeInMillis() <= System.currentTimeMillis()
					|| lastReward == 0) {
				// The lenient Calendar rolls a date past the month's end into the next month.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
				
				if (lastReward == 0) {
					// Replacing 0 with -1 means later reschedules keep the same-day 8:00 slot,
					// while the reward stays available.
					setLastReward(-1);
				}
			}
			
			// FLAG_UPDATE_CURRENT creates or reuses the same PendingIntent that isAlarmScheduled
			// looks up, so the next check finds it.
			PendingIntent pIntent = setPendingIntent(
					PendingIntent.FLAG_UPDATE_CURRENT, ACTION_NOTIFY);
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE))
				.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pIntent);
		
			// The BootReceiver component is enabled only while an alarm is set;
			// cancelRewardNotification disables it again.
			enableAutoboot(true);
		}
	}
	
	/**
	 * Clears this class's notification, collapses the tray and opens Settings. NEW_TASK is
	 * required because the context may belong to a receiver rather than an activity.
	 */
	public void launchSettings() {
		QuickNotify notify = new QuickNotify(context);
		notify.dismiss(MASTER_ID);
		notify.closeNotificationTray();
		Intent intent = new Intent(context, Settings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void cancelRewardNotification(boolean async) {
		if (async) {
			context.sendBroadcast(setIntent(ACTION_CANCEL));
		}
		else {
			// Cancels the alarm and then the PendingIntent itself, so the FLAG_NO_CREATE lookup in
			// isAlarmScheduled returns null afterwards.
			PendingIntent pIntent = setPendingIntent(
					PendingIntent.FLAG_CANCEL_CURRENT, ACTION_NOTIFY);
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE))
				.cancel(pIntent);
			pIntent.cancel();
			enableAutoboot(false);
		}
	}
	
	/**
	 * Picks the short text and the long text independently at random from string arrays, and fills
	 * the formatted reward amount into each through String.format.
	 */
	public void sendRewardNotification() {
		GameHelper gameHelper = new GameHelper(context);
		QuickNotify notify = new QuickNotify(context);
		notify.setAutoCancel(true);
		notify.setTarget(StartMenu.class);
		notify.setIntentAction(ACTION_REWARD);
		
		notify.setIcon(R.mipmap.ic_launcher);
		notify.setBigIcon(R.drawable.notification_reward);
		
		notify.setContentTitle(context.getResources().
				getString(R.string.lbl_reward_title));
		
		long[] vibrationPattern = {200, 200, 200};
		notify.setVibrate(vibrationPattern);
		notify.setLED(Color.RED, 1000, 2000);
		
		Random rand = new Random(System.currentTimeMillis());
		
		String[] shortText = context.getResources().
				getStringArray(R.array.lbl_reward_shorttext);
		notify.setShortContentText(String.format(shortText[rand.nextInt(
				shortText.length)],
				gameHelper.formatMoney(REWARD, false)));
		
		String[] text = context.getResources().
				getStringArray(R.array.lbl_reward_text);
		String newText = text[rand.nextInt(text.length)];
		notify.setContentText(String.format(newText,
				gameHelper.formatMoney(REWARD, false)));
		notify.setTickerText(String.format(newText,
				gameHelper.formatMoney(REWARD, false)));
		
		// The action button uses request code 0, not the alarm's MASTER_ID, and fires
		// ACTION_DISABLE, which IntentReceiver turns into launchSettings.
		notify.addAction(R.mipmap.ic_launcher, context.getResources()
				.getString(R.string.lbl_reward_settings),
			setPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT,
					IntentReceiver.class, 0, ACTION_DISABLE));
		
		notify.send(MASTER_ID);
	}
	
	/**
	 * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when none
	 * matches, which makes this a presence check.
	 */
	public boolean isAlarmScheduled() {
		PendingIntent pIntent = setPendingIntent(
					PendingIntent.FLAG_NO_CREATE, ACTION_NOTIFY);
		if (pIntent != null) return true;
		else return false;
	}
	
	private void enableAutoboot(boolean autostart) {
		ComponentName ca = new ComponentName(context, BOOT_RECIEVER);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(ca, autostart ?
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	private PendingIntent setPendingIntent(int FLAG, String intentAction) {
		return setPendingIntent(FLAG, RECIEVER, MASTER_ID, intentAction);
	}
	
	private PendingIntent setPendingIntent(int FLAG, Class<?> receiver, int id,
			String intentAction) {
		return PendingIntent.getBroadcast(context, id,
				setIntent(intentAction, receiver), FLAG);
	}
	
	private Intent setIntent(String intentAction) {
		return setIntent(intentAction, RECIEVER, Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	private Intent setIntent(String intentAction, Class<?> receiver) {
		return setIntent(intentAction, receiver, Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	/**
	 * A flag is added only when it is positive, and a null action leaves the intent without one.
	 */
	private Intent setIntent(String intentAction, Class<?> receiver, int FLAG) {
		Intent intent = new Intent(context, receiver);
		if (intentAction != null) intent.setAction(intentAction);
		if (FLAG > 0) intent.addFlags(FLAG);
		
		return intent;
	}
	
	private void setLastReward() {
		setLastReward(System.currentTimeMillis());
		reportToServer();
	}
	
	/**
	 * The field is set before the asynchronous apply(), so this instance sees the new value at
	 * once.
	 */
	private void setLastReward(long timestamp) {
		lastReward = timestamp;
		pref.edit().putLong("lastreward_timestamp", lastReward).apply();
	}
	
	public void reportToServer() {}
}
