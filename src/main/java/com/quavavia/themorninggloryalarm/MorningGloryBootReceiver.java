package com.quavavia.themorninggloryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled while an alarm is set. After a reboot it schedules the saved alarm or snooze again.
 */
public class MorningGloryBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MorningGloryAlarmManager.getInstance(context).setAlarmAfterRebooting();
        }
    }
}
