/*
 * Covers the splash screen's two-second routing and the tutorial's hold-to-drain circle. A test
 * calls routeFromSplash repeatedly while changing the alarm and snooze state, to show which screen
 * the splash picks in each state. The tutorial tests send touches to the circle container and
 * advance the fake clock, then read which fragment is in each container. One test saves and
 * restores the tutorial activity to check that its fragments are not duplicated.
 */
package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.controls.circleprogress.CircularSeekBar;
import com.quavavia.themorninggloryalarm.tutorial.TutorialImageFragment;
import com.quavavia.themorninggloryalarm.tutorial.TutorialLastActivity;
import com.quavavia.themorninggloryalarm.tutorial.TutorialSmileFragment;
import com.quavavia.themorninggloryalarm.tutorial.TutorialTapAndHoldActivity;
import com.quavavia.themorninggloryalarm.tutorial.TutorialTextFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SplashAndTutorialTest extends AppTestBase {

    /**
     * Runs one visit of the splash until it routes, then finishes it so the next call starts a
     * fresh splash.
     */
    private Intent routeFromSplash() {
        SplashActivity splash = start(SplashActivity.class);
        idle(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        splash.finish();
        return next;
    }

    @Test
    public void firstRunRoutesToTheTutorialAfterTwoSeconds() {
        SplashActivity splash = start(SplashActivity.class);
        assertTrue(((AnimationDrawable) splash.findViewById(R.id.smileSplashView).getBackground()).isRunning());
        assertEquals(splash.getString(R.string.app_name), ((TextView) splash.findViewById(R.id.programNameView)).getText().toString());
        // At 1900 ms nothing has been started; the route happens only once the full 2000 ms has
        // passed.
        idle(1900);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idle(100);
        nextStarted(splash, TutorialTapAndHoldActivity.class);
        // Finished, so Back from the next screen leaves the app.
        assertTrue(splash.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: start app")));
    }

    @Test
    public void holdingTheTutorialCircleShowsThePictureThenTheLastScreenOpensMain() {
        TutorialTapAndHoldActivity tutorial = start(TutorialTapAndHoldActivity.class);
        View container = tutorial.findViewById(R.id.tutorialCircleOrImageContainer);
        CircularSeekBar circle = tutorial.findViewById(R.id.tutorialCircularSeekBar);
        assertTrue(tutorial.getFragmentManager().findFragmentById(R.id.textOrSmileContainer) instanceof TutorialTextFragment);

        touch(container, MotionEvent.ACTION_DOWN);
        // Holding for 500 ms swaps the text for the smile fragment and leaves the circle
        // part-drained, strictly between 0 and 100.
        idle(500);
        assertTrue(tutorial.getFragmentManager().findFragmentById(R.id.textOrSmileContainer) instanceof TutorialSmileFragment);
        assertTrue(circle.getProgress() > 0 && circle.getProgress() < 100);

        // An early release fills the circle again and nothing moves on.
        touch(container, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals(100, circle.getProgress());
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());

        touch(container, MotionEvent.ACTION_DOWN);
        // The second hold runs the full 1100 ms, and the circle container then holds the picture.
        // Letting go opens the last tutorial screen.
        idle(1100);
        assertTrue(tutorial.getFragmentManager().findFragmentById(R.id.tutorialCircleOrImageContainer) instanceof TutorialImageFragment);
        touch(container, MotionEvent.ACTION_UP);

        TutorialLastActivity last = start(TutorialLastActivity.class, nextStarted(tutorial, TutorialLastActivity.class));
        last.findViewById(R.id.lastTutorialButton).performClick();
        nextStarted(last, MainActivity.class);
    }

    @Test
    public void aRecreatedTutorialKeepsItsFragmentsAndItsCircle() {
        ActivityController<TutorialTapAndHoldActivity> controller = Robolectric.buildActivity(TutorialTapAndHoldActivity.class).setup();
        idle(32);
        // Counts are taken before recreation, so a restore that added its fragments a second time
        // would change them.
        int entries = controller.get().getFragmentManager().getBackStackEntryCount();
        int fragments = controller.get().getFragmentManager().getFragments().size();

        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Built from the saved bundle, as the system does after the activity has been destroyed.
        TutorialTapAndHoldActivity tutorial = Robolectric.buildActivity(TutorialTapAndHoldActivity.class).setup(state).get();
        idle(32);
        assertEquals(entries, tutorial.getFragmentManager().getBackStackEntryCount());
        assertEquals(fragments, tutorial.getFragmentManager().getFragments().size());
        touch(tutorial.findViewById(R.id.tutorialCircleOrImageContainer), MotionEvent.ACTION_DOWN);
        // The restored circle still drains on a full hold and shows the picture.
        idle(1100);
        assertTrue(tutorial.getFragmentManager().findFragmentById(R.id.tutorialCircleOrImageContainer) instanceof TutorialImageFragment);
    }

    @Test
    public void splashRoutesFirstRunThenAlarmThenSnoozeThenMain() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        // The alarm and the snooze are both set, so each later step removes one of them to reach
        // the next route.
        alarms.setAlarm(alarms.getCurrentHour(), alarms.getCurrentMinute());
        alarms.setSnooze(5, 0);
        assertEquals(TutorialTapAndHoldActivity.class.getName(), routeFromSplash().getComponent().getClassName());
        // The first visit uses up the first run. Of the alarm and the snooze that are both set,
        // the alarm wins and opens EditAlarmActivity.
        assertEquals(EditAlarmActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        alarms.cancelAlarm();
        Intent countdown = routeFromSplash();
        assertEquals(TapAndHoldActivity.class.getName(), countdown.getComponent().getClassName());
        // The snooze alone opens TapAndHoldActivity in countdown mode, marked by this extra.
        assertTrue(countdown.getBooleanExtra(SplashActivity.MOVING_TO_SNOOZE_TIME_LEFT, false));

        alarms.cancelSnoozeAlarm();
        assertEquals(MainActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
