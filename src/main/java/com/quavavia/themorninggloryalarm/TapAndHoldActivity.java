/*
 * Hosts the ringing alarm screen and the screens after it in one fragment container. When launched
 * with the snooze-time-left extra it shows only SnoozeTimeLeftFragment. Otherwise it shows
 * TapAndHoldFragment, wakes the screen over the lock screen, marks today's alarm as worked and
 * routes touches on the container to that fragment. Holding a finger drains the progress circle;
 * at zero TapAndHoldFragment swaps in the ImageFragment kept here, and the next lift either offers
 * TapToSnoozeFragment or, when a snooze is already available, ends in MainActivity. Fragments move
 * between screens by calling replaceOnFragment, which implements IChangeFragmentListener.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quavavia.themorninggloryalarm.tutorial.IChangeFragmentListener;

public class TapAndHoldActivity extends Activity implements View.OnTouchListener, IChangeFragmentListener {

    /**
     * Must equal SplashActivity.MOVING_TO_SNOOZE_TIME_LEFT, which the splash screen puts into the
     * intent as a boolean extra.
     */
    private static final String MOVING_TO_SNOOZE_TIME_LEFT = "moving_to_snooze_time_left";

    private TapAndHoldFragment mTapAndHoldFragment;
    private ImageFragment mImageFragment;

    private MorningGloryAlarmManager mMorningGloryAlarmManager;
    private FeaturesTracker mFeaturesTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_and_hold);

        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(this);
        mFeaturesTracker = FeaturesTracker.getInstance(this);

        Intent intent = getIntent();
        // In this branch no touch listener is set and both fragment fields stay null, so
        // getImageFragment and getTapAndHoldFragment return null.
        if (intent != null && intent.getBooleanExtra(MOVING_TO_SNOOZE_TIME_LEFT, false)) {
            SnoozeTimeLeftFragment snoozeTimeLeftFragment = new SnoozeTimeLeftFragment();
            replaceOnFragment(snoozeTimeLeftFragment);
        } else {
            FrameLayout parentView = (FrameLayout) findViewById(R.id.fragmentContainer);
            parentView.setOnTouchListener(this);

            mTapAndHoldFragment = new TapAndHoldFragment();
            // The image fragment is created up front so TapAndHoldFragment can fetch this same
            // instance through getImageFragment once the circle drains.
            mImageFragment = new ImageFragment();
            replaceOnFragment(mTapAndHoldFragment);

            wakeDeviceUp();

            savedAlarmTime();
        }
    }

    public ImageFragment getImageFragment() {
        return this.mImageFragment;
    }

    public TapAndHoldFragment getTapAndHoldFragment() {
        return mTapAndHoldFragment;
    }

    /**
     * Set animation for progress bar. If you remove finger from parent view, animation will run backward
     *
     * @param view  parent view, with which we will be work
     * @param event event for describe parent view
     * @return status View.onTouch event
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true below for ACTION_DOWN is what makes the container receive the matching
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.mTapAndHoldFragment.isVisible()) {
                this.mTapAndHoldFragment.startForwardAnimation();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A lift with progress already at zero skips the backward run and falls through to the
            // image check, since the circle has drained and the image fragment is taking over.
            if (this.mTapAndHoldFragment.isVisible() && this.mTapAndHoldFragment.getProgress() != 0) {
                this.mTapAndHoldFragment.startBackwardAnimation();
            } else if (this.mImageFragment.isVisible()) {
                // When no snooze is available the user is offered one; otherwise snoozeWorkToday
                // is recorded and MainActivity opens, while this activity is left unfinished.
                if (!mMorningGloryAlarmManager.isSnoozeAvailable()) {
                    TapToSnoozeFragment tapToSnoozeFragment = new TapToSnoozeFragment();
                    replaceOnFragment(tapToSnoozeFragment);
                } else {
                    mMorningGloryAlarmManager.snoozeWorkToday();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
            }
        }
        return true;
    }

    private void wakeDeviceUp() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Back is swallowed, so the ringing screen cannot be left with the Back key and the fragments
     * added to the back stack are never popped by it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Proceed the alarm logic for this app.
     */
    private void savedAlarmTime() {
        // Runs only on the ringing path of onCreate, never for the snooze-time-left launch, and
        // only when an alarm is available.
        if (mMorningGloryAlarmManager.isAlarmAvailable()) {
            mMorningGloryAlarmManager.alarmWorkToday();
        }
    }

    @Override
    public void replaceOnFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The animations apply to the operations added after them.
        transaction.setCustomAnimations(R.anim.fragment_animation_fade_in, R.anim.fragment_animation_fade_out);
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Configs are reloaded on every resume and the alarm config is saved on every pause, so
        // changes the fragments make through the shared manager persist when the screen leaves the
        // foreground.
        mMorningGloryAlarmManager.loadAlarmConfig();
        mFeaturesTracker.loadFeatureConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMorningGloryAlarmManager.saveAlarmConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tap_and_hold, menu);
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
}
