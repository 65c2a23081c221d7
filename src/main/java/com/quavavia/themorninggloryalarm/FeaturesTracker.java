/*
 * Keeps the lock flags of the two paid features in memory and in the features_pref
 * SharedPreferences file. getInstance creates the one instance on first use and loads the saved
 * flags. Each unlock method clears its flag in memory and at once writes both flags back. The
 * shown methods only move a flag from locked to unlocked, and a key missing from preferences reads
 * as locked.
 */
package com.quavavia.themorninggloryalarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton holding which paid features are unlocked. Both start locked; an unlock is kept in
 * SharedPreferences and read back by loadFeatureConfig.
 */
public class FeaturesTracker {

    public static final String SHARED_FEATURES_PREF = "features_pref";
    private static final String UNLIMITED_ALARMS_LOCKED = "unlimited_alarms_locked";
    private static final String ADS_LOCKED = "ads_locked";

    /**
     * Public and not final; setting it to null makes the next getInstance build a fresh instance
     * and load it from preferences.
     */
    public static FeaturesTracker sFeaturesTracker;

    /**
     * The context from the first getInstance call serves all later preference reads and writes.
     */
    private Context mContext;
    private boolean mIsUnlimitedAlarmsLocked = true;
    private boolean mIsAdsLocked = true;

    private FeaturesTracker(Context context) {
        mContext = context;
    }

    public static FeaturesTracker getInstance(Context context) {
        if (sFeaturesTracker == null) {
            sFeaturesTracker = new FeaturesTracker(context);
            sFeaturesTracker.loadFeatureConfig();
        }

        return sFeaturesTracker;
    }

    public void loadFeatureConfig() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_FEATURES_PREF, Context.MODE_PRIVATE);
        // The default true keeps a feature locked while nothing has been saved for it.
        mIsUnlimitedAlarmsLocked = sPref.getBoolean(UNLIMITED_ALARMS_LOCKED, true);
        mIsAdsLocked = sPref.getBoolean(ADS_LOCKED, true);
    }

    private void saveFeatureConfig() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_FEATURES_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(UNLIMITED_ALARMS_LOCKED, mIsUnlimitedAlarmsLocked);
        ed.putBoolean(ADS_LOCKED, mIsAdsLocked);
        // commit writes synchronously, so the flags are stored before an unlock method returns.
        ed.commit();
    }

    public boolean isUnlimitedAlarmsLocked() {
        return mIsUnlimitedAlarmsLocked;
    }

    public boolean isAdsLocked() {
        return mIsAdsLocked;
    }

    public void unlockUnlimitedAlarms() {
        mIsUnlimitedAlarmsLocked = false;
        saveFeatureConfig();
    }

    public void unlockAds() {
        mIsAdsLocked = false;
        saveFeatureConfig();
    }
}
