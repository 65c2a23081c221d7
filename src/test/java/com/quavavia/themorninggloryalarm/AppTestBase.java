package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Gives the app what a device gives it, as the start does, and starts each test from a fresh
 * install: the app's singletons live as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    /** The billing stand-in, bound as the Play billing service. */
    protected BillingServiceStandIn billing;

    private TimeZone mTimeZone;

    @Before
    public void setUpDevice() throws Exception {
        // A time zone where it is between 12:00 and 13:00 now, so that "later today" and
        // "tomorrow morning" always exist.
        mTimeZone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(24 - utcHour, 24) - 12)));
        // The device first: the app reads the image server's address when InternetManager loads.
        app = RuntimeEnvironment.getApplication();
        billing = StartApp.actAsTheDevice(app);
        MorningGloryAlarmManager.sMorningGloryAlarmManager = null;
        InternetManager.sInternetManager = null;
        FeaturesTracker.sFeaturesTracker = null;
        // Animations advance only with the clock that idle moves.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
    }

    @After
    public void resetDevice() throws Exception {
        // A request or an image download left running would write into the next test's files.
        // Quiet three checks in a row: a request just handed to the pool is on no stack yet.
        int[] quietChecks = {0};
        waitFor(() -> (quietChecks[0] = isAppWorking() ? 0 : quietChecks[0] + 1) > 2);
        TimeZone.setDefault(mTimeZone);
        ShadowMediaPlayer.resetStaticState();
    }

    private static boolean isAppWorking() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(InternetManager.class.getName())
                        || frame.getClassName().startsWith(RequestQueue.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle(32);
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /** Sends the view one touch event of the given action. */
    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Runs the main looper for the given time, frame by frame. */
    protected static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        for (long time = 0; time < millis; time += 16) {
            looper.idleFor(Duration.ofMillis(Math.min(16, millis - time)));
            looper.idle();
        }
    }

    /** Runs the main looper until the work of other threads makes the condition true. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
    }

    /** The activity that the given one started last, checked to be of the expected class. */
    protected static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }
}
