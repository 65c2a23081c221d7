/*
 * Application start-up hook: it turns on Flurry logging and uncaught-exception capture, then
 * starts the agent with API_KEY.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class MorningGloryApplication extends Application {
    private static final String API_KEY = "YOUR_FLURRY_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.init(this, API_KEY);
    }
}
