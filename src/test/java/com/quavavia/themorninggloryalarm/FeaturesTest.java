/*
 * Drives the paid-feature screens through their UI and checks what each path unlocks, logs and
 * shows. Each test starts from a fresh install prepared by the base class. The billing field
 * decides which items count as owned and whether a purchase goes through. Alarms are set directly
 * through MorningGloryAlarmManager to reach the over-limit state, and FeaturesTracker is read back
 * to see which features stay locked.
 */
package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.quavavia.themorninggloryalarm.controls.carouselview.Carousel;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FeaturesTest extends AppTestBase {

    /**
     * True when the FlurryAgent log tag holds the line "event: " followed by the given name;
     * tracked events are checked this way.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: " + event));
    }

    @Test
    public void anAlarmAheadTodayAfterOneRangOpensSadActivityWhoseButtonOpensFeatures() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        // A 7:05 alarm followed by alarmWorkToday sets up the state in which one more alarm today
        // is over the limit.
        alarms.setAlarm(7, 5);
        alarms.alarmWorkToday();

        MainActivity main = start(MainActivity.class);
        // The base class puts local time at 12:xx, so 2 pm is still ahead today. The new alarm is
        // refused, and afterwards no alarm is set at all.
        SetAlarmTest.chooseHour((Carousel) main.findViewById(R.id.hourCarousel), "2");
        main.findViewById(R.id.pmButton).performClick();
        main.findViewById(R.id.setAlarmButton).performClick();
        assertFalse(alarms.isAlarmAvailable());

        SadActivity sad = start(SadActivity.class, nextStarted(main, SadActivity.class));
        assertEquals(View.VISIBLE, sad.findViewById(R.id.sadAdView).getVisibility());
        assertTrue(logged("set alarm overlimit"));
        sad.findViewById(R.id.sadActivityTapHereButton).performClick();
        nextStarted(sad, FeaturesActivity.class);
    }

    @Test
    public void sadActivitysBackButtonCancelsTheAlarmAndGoesBack() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAlarm(7, 5);
        // A pending alarm is needed so that the back button has something to cancel before it
        // finishes the screen.
        SadActivity sad = start(SadActivity.class);
        sad.findViewById(R.id.backButton).performClick();
        assertFalse(alarms.isAlarmAvailable());
        assertTrue(sad.isFinishing());
    }

    @Test
    public void againstTheUnpaidBillingServiceNothingIsBoughtOrRestored() {
        FeaturesActivity features = start(FeaturesActivity.class);
        // Nothing is set up on the billing field, so neither buy click starts a purchase screen,
        // and restore stays off because nothing is owned.
        features.findViewById(R.id.unlimitedAlarmsButton).performClick();
        features.findViewById(R.id.removeAdsButton).performClick();
        assertNull(shadowOf(features).getNextStartedActivityForResult());
        assertFalse(features.findViewById(R.id.restorePurchasesButton).isEnabled());
        assertTrue(FeaturesTracker.getInstance(app).isUnlimitedAlarmsLocked());
        assertTrue(FeaturesTracker.getInstance(app).isAdsLocked());
    }

    @Test
    public void restoringOwnedItemsUnlocksThem() {
        billing.giveOwnedItem("unlock_unlimited_alarms");
        billing.giveOwnedItem("remove_ads");
        FeaturesActivity features = start(FeaturesActivity.class);
        View restore = features.findViewById(R.id.restorePurchasesButton);
        assertTrue(restore.isEnabled());
        restore.performClick();
        // Restore is a one-shot: after it unlocks both owned items, the button is disabled again.
        assertFalse(restore.isEnabled());
        assertTrue(logged("remove ads"));

        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAlarm(7, 5);
        alarms.alarmWorkToday();
        alarms.setPmCheck();
        // With unlimited alarms unlocked, the over-limit sequence from the first test now
        // succeeds, and SadActivity hides its ad.
        assertTrue(alarms.setAlarm(2, 0));
        SadActivity sad = start(SadActivity.class);
        assertEquals(View.INVISIBLE, sad.findViewById(R.id.sadAdView).getVisibility());
    }

    @Test
    public void restoreIsEnabledOnlyByAnOwnedItemNotYetUnlocked() {
        // Ads are already unlocked, so the only owned item adds nothing to restore.
        FeaturesTracker.getInstance(app).unlockAds();
        billing.giveOwnedItem("remove_ads");
        FeaturesActivity features = start(FeaturesActivity.class);
        assertFalse(features.findViewById(R.id.restorePurchasesButton).isEnabled());
    }

    @Test
    public void aPurchaseResultUnlocksTheBoughtFeatureAndMalformedDataIsReported() {
        billing.letPurchaseThrough(PendingIntent.getActivity(app, 0, new Intent(), 0));
        FeaturesActivity features = start(FeaturesActivity.class);
        features.findViewById(R.id.unlimitedAlarmsButton).performClick();
        assertNotNull(shadowOf(features).getNextStartedActivityForResult());

        // The result is passed in directly. Its purchase data names only the unlimited-alarms
        // product, so ads stay locked.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"unlock_unlimited_alarms\"}");
        shadowOf(features).callOnActivityResult(101, Activity.RESULT_OK, data);
        assertFalse(FeaturesTracker.getInstance(app).isUnlimitedAlarmsLocked());
        assertTrue(FeaturesTracker.getInstance(app).isAdsLocked());
        assertEquals(features.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertTrue(logged("buy unlimited alarms"));

        // Purchase data that is not a JSON object unlocks nothing and is reported in a failure
        // toast.
        shadowOf(features).callOnActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "paid"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed: "));
    }
}
