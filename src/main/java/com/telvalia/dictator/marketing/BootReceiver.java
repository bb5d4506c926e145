package com.telvalia.dictator.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot. DailyReward enables this receiver while its alarm exists, so on
 * BOOT_COMPLETED the reward alarm is scheduled again through IntentReceiver.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			new DailyReward(context).scheduleRewardNotification(true);
		}
	}

}
