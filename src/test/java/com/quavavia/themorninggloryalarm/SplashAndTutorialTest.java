package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertTrue;

import com.quavavia.themorninggloryalarm.tutorial.TutorialTapAndHoldActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SplashAndTutorialTest extends AppTestBase {

    @Test
    public void firstRunRoutesToTheTutorialAfterTwoSeconds() {
        SplashActivity splash = start(SplashActivity.class);
        idle(2000);
        nextStarted(splash, TutorialTapAndHoldActivity.class);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("event: start app")));
    }
}
