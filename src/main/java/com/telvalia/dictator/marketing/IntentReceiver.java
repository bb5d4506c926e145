/*
 * Routes the broadcasts built by DailyReward to the matching DailyReward method, creating a fresh
 * DailyReward from the receiving context for each broadcast.
 */
package com.telvalia.dictator.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DailyReward dailyReward = new DailyReward(context);
		
		if (intent.getAction().equals(DailyReward.ACTION_SCHEDULE)) {
			// Repeated ACTION_SCHEDULE broadcasts do not re-arm an existing alarm, and nothing is
			// scheduled while notifications are turned off.
			if (!dailyReward.isAlarmScheduled() &&
					dailyReward.isNotificationAllowed()) {
				dailyReward.scheduleRewardNotification(false);
			}
		}
		else if (intent.getAction().equals(DailyReward.ACTION_CANCEL)) {
			dailyReward.cancelRewardNotification(false);
		}
		else if (intent.getAction().equals(DailyReward.ACTION_NOTIFY)) {
			// Each alarm rechecks the preference; if notifications were turned off since, the
			// alarm is cancelled instead.
			if (dailyReward.isNotificationAllowed()) {
				dailyReward.sendRewardNotification();
			}
			else {
				dailyReward.cancelRewardNotification(false);
			}
		}
		else if (intent.getAction().equals(DailyReward.ACTION_DISABLE)) {
			// ACTION_DISABLE comes from the settings button on the reward notification.
			dailyReward.launchSettings();
		}
	}

}
