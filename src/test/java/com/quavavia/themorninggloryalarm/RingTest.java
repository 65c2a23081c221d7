/*
 * Follows an alarm from the moment it fires through the hold-to-stop circle, the daily image,
 * snooze and awake. The alarm's own PendingIntent is read back from the shadow AlarmManager and
 * used to start TapAndHoldActivity, as the system would. Touches are sent to the fragment
 * container, and the looper is advanced with idle so that the circle drains or refills on the fake
 * clock. waitFor covers work on other threads, such as image downloads and player start. The
 * MediaPlayer and Vibrator shadows show whether sound and vibration are running.
 */
package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

public class RingTest extends AppTestBase {

    /** The intent that the next scheduled alarm opens, as it fires. */
    private Intent firedAlarm() {
        // The PendingIntent saved for the earliest scheduled alarm. Its last saved intent is the
        // one the activity would receive.
        PendingIntent operation = shadowOf(alarmManager()).getNextScheduledAlarm().operation;
        Intent[] intents = shadowOf(operation).getSavedIntents();
        return intents[intents.length - 1];
    }

    /** Starts the activity that the scheduled alarm's intent opens. */
    private TapAndHoldActivity ring() throws Exception {
        return start(TapAndHoldActivity.class, firedAlarm());
    }

    private TapAndHoldActivity setAlarmWithImagesAndRing() throws Exception {
        MorningGloryAlarmManager.getInstance(app).setAlarm(7, 5);
        InternetManager internet = InternetManager.getInstance(app);
        // Both the daily image and the snooze image must be downloaded before ringing; otherwise
        // the image and snooze steps would find nothing to show.
        waitFor(() -> internet.isImagesAvailable() && !internet.getSnoozeImagePath().isEmpty());
        return ring();
    }

    /** Rings, holds to the image, and lets go. */
    private TapAndHoldActivity ringUntilSnoozeIsOffered() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        holdToTheEnd(activity);
        // Both holds run the full drain time before the snooze and awake buttons are clicked by
        // the callers.
        holdToTheEnd(activity);
        return activity;
    }

    private static Fragment shown(TapAndHoldActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static MediaPlayer player(TapAndHoldActivity activity) {
        // Read by reflection from the fragment's private field. It is null until the fragment
        // creates the player, so the waits check for null first.
        return ReflectionHelpers.getField(activity.getTapAndHoldFragment(), "mMediaPlayer");
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Holds the container until the circle is empty, then lets go. */
    private static void holdToTheEnd(TapAndHoldActivity activity) {
        View container = activity.findViewById(R.id.fragmentContainer);
        touch(container, MotionEvent.ACTION_DOWN);
        // 1200 ms is enough to empty the circle, while the early-release test shows that 500 ms is
        // not. The 100 ms after release lets the next fragment be shown.
        idle(1200);
        touch(container, MotionEvent.ACTION_UP);
        idle(100);
    }

    @Test
    public void theAlarmRingsUntilHeldToTheEndThenShowsTheDailyImage() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        // The ringing screen must be able to wake the device, so its window carries the
        // turn-screen-on flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        assertTrue(vibrating());
        // Once a one-time alarm has fired it no longer counts as set.
        assertFalse(MorningGloryAlarmManager.getInstance(app).isAlarmAvailable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapAndHoldAdView).getVisibility());

        View container = activity.findViewById(R.id.fragmentContainer);
        touch(container, MotionEvent.ACTION_DOWN);
        idle(1200);
        assertFalse(player(activity).isPlaying());
        assertFalse(vibrating());
        assertTrue(shown(activity) instanceof ImageFragment);
        ImageView image = activity.findViewById(R.id.morningGloryImage);
        // The image is loaded after the fragment appears, so the test waits for the drawable
        // instead of checking it at once.
        waitFor(() -> image.getDrawable() != null);

        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: alarm ring")));

        touch(container, MotionEvent.ACTION_UP);
        idle(100);
        assertTrue(shown(activity) instanceof TapToSnoozeFragment);
    }

    @Test
    public void holdingToTheEndAfterTheTrackEndedStopsTheVibrationAndTheTimer() throws Exception {
        // Every data source reports a 500 ms track, so after 600 ms the sound has stopped while
        // the vibration goes on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        idle(600);
        assertFalse(player(activity).isPlaying());
        assertTrue(vibrating());

        holdToTheEnd(activity);
        assertFalse(vibrating());
        // The 30-second timer would start the sound and vibration again.
        idle(30_000);
        assertFalse(vibrating());
    }

    @Test
    public void theAlarmStopsWhenItsScreenIsDestroyedBeforeTheCircleIsDrained() throws Exception {
        MorningGloryAlarmManager.getInstance(app).setAlarm(7, 5);
        // The activity is built by hand, without waiting for images, so that its controller can
        // destroy it in the middle of ringing.
        ActivityController<TapAndHoldActivity> controller = Robolectric.buildActivity(TapAndHoldActivity.class, firedAlarm()).setup();
        TapAndHoldActivity activity = controller.get();
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        MediaPlayer player = player(activity);

        controller.pause().stop().destroy();
        // The player was captured before destroy because the fragment may drop its field.
        assertFalse(player.isPlaying());
        assertFalse(vibrating());
        idle(30_000);
        assertFalse(vibrating());
    }

    @Test
    public void anEarlyReleaseFillsTheCircleAndTheAlarmGoesOn() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        View container = activity.findViewById(R.id.fragmentContainer);
        touch(container, MotionEvent.ACTION_DOWN);
        // Releasing after 500 ms leaves the circle part-drained. The 1000 ms that follow refill it
        // to 100, and the ringing screen stays.
        idle(500);
        touch(container, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals(100, activity.getTapAndHoldFragment().getProgress());
        assertTrue(shown(activity) instanceof TapAndHoldFragment);
        assertTrue(player(activity).isPlaying());
        assertTrue(vibrating());
    }

    /**
     * The start of the current minute plus five minutes. For example, at 12:34:50 the result is
     * 12:39:00.
     */
    private static long fiveMinutesFromThisMinute() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 5);
        return calendar.getTimeInMillis();
    }

    @Test
    public void snoozeCountsDownFiveMinutesAndItsAwakeButtonCancelsIt() throws Exception {
        TapAndHoldActivity activity = ringUntilSnoozeIsOffered();
        // The time is computed once before the click and once after, so the check still passes if
        // the minute changes while the snooze is set.
        long before = fiveMinutesFromThisMinute();
        activity.findViewById(R.id.snoozeButton).performClick();
        idle(100);
        long trigger = alarmManager().getNextAlarmClock().getTriggerTime();
        assertTrue(trigger == before || trigger == fiveMinutesFromThisMinute());
        assertTrue(shown(activity) instanceof SnoozeTimeLeftFragment);
        // The countdown may read 5M or 6M, so both are accepted.
        assertTrue(SetAlarmTest.text(activity, R.id.snoozeAlarmLeftView).matches("[56]M"));

        activity.findViewById(R.id.snoozeAwakeButton).performClick();
        assertNull(alarmManager().getNextAlarmClock());
        assertFalse(MorningGloryAlarmManager.getInstance(app).isSnoozeAvailable());
        nextStarted(activity, MainActivity.class);
    }

    @Test
    public void awakeOnTheSnoozeOfADailyAlarmKeepsTheDailyAlarm() throws Exception {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setDailyCheck();
        // Set for this minute, as if it rang on time, so its ring moves it to tomorrow.
        alarms.setAlarm(alarms.getCurrentHour(), alarms.getCurrentMinute());
        TapAndHoldActivity activity = ring();
        holdToTheEnd(activity);
        activity.findViewById(R.id.snoozeButton).performClick();
        idle(100);

        activity.findViewById(R.id.snoozeAwakeButton).performClick();
        // Awake on the snooze puts the daily alarm back into AlarmManager and keeps the boot
        // receiver enabled, so the alarm can be set again after a restart.
        assertEquals(alarms.getAlarmCalendar().getTimeInMillis(), alarmManager().getNextAlarmClock().getTriggerTime());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, MorningGloryBootReceiver.class)));
    }

    @Test
    public void theRungSnoozeShowsTheSnoozeImageAndItsReleaseOpensMain() throws Exception {
        TapAndHoldActivity activity = ringUntilSnoozeIsOffered();
        activity.findViewById(R.id.snoozeButton).performClick();
        InternetManager internet = InternetManager.getInstance(app);
        // Captured before the snooze rings, because the hold on the snooze screen clears the
        // stored path to an empty string.
        String snoozeImage = internet.getSnoozeImagePath();

        // The snooze just set is now the next scheduled alarm, so ring() opens the snooze ring.
        TapAndHoldActivity snooze = ring();
        holdToTheEnd(snooze);
        assertTrue(shown(snooze) instanceof ImageFragment);
        assertEquals("", internet.getSnoozeImagePath());
        assertTrue(snoozeImage.contains("snooze_image_"));
        holdToTheEnd(snooze);
        assertFalse(MorningGloryAlarmManager.getInstance(app).isSnoozeAvailable());
        nextStarted(snooze, MainActivity.class);
    }

    @Test
    public void awakeClearsTheStoredImagesAndOpensMain() throws Exception {
        TapAndHoldActivity activity = ringUntilSnoozeIsOffered();
        activity.findViewById(R.id.awakeButton).performClick();
        assertFalse(InternetManager.getInstance(app).isImagesAvailable());
        nextStarted(activity, MainActivity.class);
    }

    @Test
    public void theCountdownModeShowsTheSnoozeTimeLeft() {
        // The snooze is set directly, and the extra opens the screen in countdown mode without any
        // ringing.
        MorningGloryAlarmManager.getInstance(app).setSnooze(5, 0);
        TapAndHoldActivity activity = start(TapAndHoldActivity.class,
                new Intent(app, TapAndHoldActivity.class).putExtra(SplashActivity.MOVING_TO_SNOOZE_TIME_LEFT, true));
        assertTrue(shown(activity) instanceof SnoozeTimeLeftFragment);
        assertTrue(SetAlarmTest.text(activity, R.id.snoozeAlarmLeftView).matches("[56]M"));
    }

    @Test
    public void theAdIsHiddenOnceAdRemovalIsUnlocked() throws Exception {
        // Unlocked before the ring, so the ad view is already invisible when the screen is
        // created.
        FeaturesTracker.getInstance(app).unlockAds();
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tapAndHoldAdView).getVisibility());
    }
}
