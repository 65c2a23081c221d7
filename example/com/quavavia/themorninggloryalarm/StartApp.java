package com.quavavia.themorninggloryalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;

import imageserver.ImageServer;

/**
 * The start: Robolectric is the app's host. It does the host's part, launches the launcher
 * activity (SplashActivity, under MorningGloryApplication), lets the 2-second splash run and
 * prints which screen it opened. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Gives the app what a device gives it: the image server (the stand-in, on loopback) at the
     * address setting, a package signature, media info for the player, and the billing stand-in
     * bound as the Play billing service, which is returned.
     */
    public static BillingServiceStandIn actAsTheDevice(Application app) throws IOException {
        System.setProperty("morningglory.server", ImageServer.start());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0102030405")};
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));

        BillingServiceStandIn billing = new BillingServiceStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), billing);
        return billing;
    }

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        actAsTheDevice(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After the splash: " + (next == null ? "nothing opened" : next.getComponent().getClassName()));
    }
}
