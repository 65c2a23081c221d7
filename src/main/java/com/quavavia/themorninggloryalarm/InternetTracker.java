/*
 * Receives broadcasts and starts an image download when no image is stored, an alarm exists, and
 * that alarm's download flag is still false.
 */
package com.quavavia.themorninggloryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InternetTracker extends BroadcastReceiver
{
    private MorningGloryAlarmManager mMorningGloryAlarmManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        InternetManager internetManager = InternetManager.getInstance(context);
        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(context);
        mMorningGloryAlarmManager.loadAlarmConfig();

        if (!internetManager.isImagesAvailable() && mMorningGloryAlarmManager.isAlarmAvailable())
        {
            ExtraAlarmInfo extra = mMorningGloryAlarmManager.getExtraAlarmInfo();

            // The flag is set to true before the request starts, so a later broadcast that reads
            // it as true skips the download. The alarm's number picks the endpoint: 0 for the
            // date-based one, otherwise the random one with that count.
            if (!extra.getStatus())
            {
                extra.setStatus(true);
                int number = extra.getNumber();
                Log.i("flow", "number = " + number);
                internetManager.downloadImages(mMorningGloryAlarmManager.getAlarmDate(), number);
            }
        }
    }
}
