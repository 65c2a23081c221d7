package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

public class RingTest extends AppTestBase {

    /** Starts the activity that the scheduled alarm's intent opens. */
    private TapAndHoldActivity ring() throws Exception {
        PendingIntent operation = shadowOf(alarmManager()).getNextScheduledAlarm().operation;
        Intent[] intents = shadowOf(operation).getSavedIntents();
        return start(TapAndHoldActivity.class, intents[intents.length - 1]);
    }

    private TapAndHoldActivity setAlarmWithImagesAndRing() throws Exception {
        MorningGloryAlarmManager.getInstance(app).setAlarm(7, 5);
        InternetManager internet = InternetManager.getInstance(app);
        waitFor(() -> internet.isImagesAvailable() && !internet.getSnoozeImagePath().isEmpty());
        return ring();
    }

    /** Rings, holds to the image, and lets go. */
    private TapAndHoldActivity ringUntilSnoozeIsOffered() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        holdToTheEnd(activity);
        holdToTheEnd(activity);
        return activity;
    }

    private static Fragment shown(TapAndHoldActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static MediaPlayer player(TapAndHoldActivity activity) {
        return ReflectionHelpers.getField(activity.getTapAndHoldFragment(), "mMediaPlayer");
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** Holds the container until the circle is empty, then lets go. */
    private static void holdToTheEnd(TapAndHoldActivity activity) {
        View container = activity.findViewById(R.id.fragmentContainer);
        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_DOWN);
        idle(1200);
        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_UP);
        idle(100);
    }

    @Test
    public void theAlarmRingsUntilHeldToTheEndThenShowsTheDailyImage() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        assertTrue(vibrating());
        assertFalse(MorningGloryAlarmManager.getInstance(app).isAlarmAvailable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapAndHoldAdView).getVisibility());

        View container = activity.findViewById(R.id.fragmentContainer);
        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_DOWN);
        idle(1200);
        assertFalse(player(activity).isPlaying());
        assertFalse(vibrating());
        assertTrue(shown(activity) instanceof ImageFragment);
        ImageView image = activity.findViewById(R.id.morningGloryImage);
        waitFor(() -> image.getDrawable() != null);

        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: alarm ring")));

        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_UP);
        idle(100);
        assertTrue(shown(activity) instanceof TapToSnoozeFragment);
    }

    @Test
    public void anEarlyReleaseFillsTheCircleAndTheAlarmGoesOn() throws Exception {
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        waitFor(() -> player(activity) != null && player(activity).isPlaying());
        View container = activity.findViewById(R.id.fragmentContainer);
        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_DOWN);
        idle(500);
        SplashAndTutorialTest.touch(container, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals(100, activity.getTapAndHoldFragment().getProgress());
        assertTrue(shown(activity) instanceof TapAndHoldFragment);
        assertTrue(player(activity).isPlaying());
        assertTrue(vibrating());
    }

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
        long before = fiveMinutesFromThisMinute();
        activity.findViewById(R.id.snoozeButton).performClick();
        idle(100);
        long trigger = alarmManager().getNextAlarmClock().getTriggerTime();
        assertTrue(trigger == before || trigger == fiveMinutesFromThisMinute());
        assertTrue(shown(activity) instanceof SnoozeTimeLeftFragment);
        assertTrue(SetAlarmTest.text(activity, R.id.snoozeAlarmLeftView).matches("[56]M"));

        activity.findViewById(R.id.snoozeAwakeButton).performClick();
        assertNull(alarmManager().getNextAlarmClock());
        assertFalse(MorningGloryAlarmManager.getInstance(app).isSnoozeAvailable());
        nextStarted(activity, MainActivity.class);
    }

    @Test
    public void theRungSnoozeShowsTheSnoozeImageAndItsReleaseOpensMain() throws Exception {
        TapAndHoldActivity activity = ringUntilSnoozeIsOffered();
        activity.findViewById(R.id.snoozeButton).performClick();
        InternetManager internet = InternetManager.getInstance(app);
        String snoozeImage = internet.getSnoozeImagePath();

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
        MorningGloryAlarmManager.getInstance(app).setSnooze(5, 0);
        TapAndHoldActivity activity = start(TapAndHoldActivity.class,
                new Intent(app, TapAndHoldActivity.class).putExtra(SplashActivity.MOVING_TO_SNOOZE_TIME_LEFT, true));
        assertTrue(shown(activity) instanceof SnoozeTimeLeftFragment);
        assertTrue(SetAlarmTest.text(activity, R.id.snoozeAlarmLeftView).matches("[56]M"));
    }

    @Test
    public void theAdIsHiddenOnceAdRemovalIsUnlocked() throws Exception {
        FeaturesTracker.getInstance(app).unlockAds();
        TapAndHoldActivity activity = setAlarmWithImagesAndRing();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tapAndHoldAdView).getVisibility());
    }
}
