package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavavia.themorninggloryalarm.tutorial.TutorialTapAndHoldActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Entry screen. It runs the winking animation, then after 2 seconds routes to the tutorial, the
 * alarm editor, the snooze countdown or the main screen.
 */
public class SplashActivity extends Activity {

    private static final String FIRST_TIME = "first";
    /**
     * TapAndHoldActivity reads this extra through its own private constant with the same string,
     * so the two values must stay equal.
     */
    public static final String MOVING_TO_SNOOZE_TIME_LEFT = "moving_to_snooze_time_left";

    public static final String SHARED_FIRST_TIME = "shared_first";

    private MorningGloryAlarmManager mMorningGloryAlarmManager;

    private AnimationDrawable mWinkingAnimation;
    private Handler mHandler;
    private MorningTimer mMorningTimer = new MorningTimer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(this);

        // Logs a SHA digest of each signing certificate, Base64-encoded, under the "KeyHash:" tag.
        // Both exceptions are ignored, so a failure here never stops the splash.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (NoSuchAlgorithmException ignored) {

        }

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura-condensed-medium.ttf");
        initializeViews(font);

        // add log about app start
        FlurryAgent.logEvent("start app");
    }

    private void initializeViews(Typeface typeface) {
        ImageView smileView = (ImageView) findViewById(R.id.smileSplashView);
        mWinkingAnimation = (AnimationDrawable) smileView.getBackground();

        TextView programNameView = (TextView) findViewById(R.id.programNameView);
        programNameView.setTypeface(typeface);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMorningGloryAlarmManager.loadAlarmConfig();

        // A new Handler is created on every resume. onPause removes the pending MorningTimer, so
        // leaving within 2 seconds cancels the routing.
        mHandler = new Handler();
        mHandler.postDelayed(mMorningTimer, 2000);

        // mWinkingAnimation comes from initializeViews, so smileSplashView's background must be an
        // AnimationDrawable or the cast there fails.
        mWinkingAnimation.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMorningGloryAlarmManager.saveAlarmConfig();

        mWinkingAnimation.stop();

        mHandler.removeCallbacks(mMorningTimer);
    }

    private class MorningTimer implements Runnable {
        /**
         * The order of checks matters: a first run always wins, then an available alarm, then an
         * available snooze, and otherwise the main screen. The splash then finishes, so Back from
         * the next screen leaves the app instead of routing again.
         */
        public void run() {
            // check is it first run for its app
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_FIRST_TIME, Context.MODE_PRIVATE);
            boolean isFirstTime = sharedPreferences.getBoolean(FIRST_TIME, true);

            if (isFirstTime) {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                ed.putBoolean(FIRST_TIME, false);
                // commit writes synchronously, so the flag is stored before the tutorial starts
                // and the tutorial shows only once.
                ed.commit();

                // run first start tutorial
                Intent intent = new Intent(SplashActivity.this, TutorialTapAndHoldActivity.class);
                startActivity(intent);
            } else {
                if (mMorningGloryAlarmManager.isAlarmAvailable()) {
                    // run edit alarm activity
                    Intent intent = new Intent(SplashActivity.this, EditAlarmActivity.class);
                    startActivity(intent);
                } else {
                    if (mMorningGloryAlarmManager.isSnoozeAvailable()) {
                        // run tap and hold activity in order to show time that left to snooze alarm
                        Intent intent = new Intent(SplashActivity.this, TapAndHoldActivity.class);
                        // Makes TapAndHoldActivity open directly on the snooze countdown instead
                        // of the tap-and-hold screen.
                        intent.putExtra(MOVING_TO_SNOOZE_TIME_LEFT, true);
                        startActivity(intent);
                    } else {
                        // run main activity
                        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                    }
                }
            }

            finish();
        }
    }
}
