/*
 * Rings the alarm and lets the user silence it by holding a finger on the screen until a circular
 * progress bar drains from full to zero. On resume, if no handler exists yet, a Handler starts
 * SoundAndVibrationTimer. Every 30 seconds that timer starts the mp3 asset on a background thread
 * and starts vibration, unless the player is still playing. The host activity drives
 * startForwardAnimation and startBackwardAnimation from touch events; when onProgressChanged sees
 * zero it stops sound and vibration and asks the activity to show its image fragment. mHandler
 * doubles as the ringing flag: non-null while the timer runs, set to null by
 * cancelSoundAndVibration.
 */
package com.quavavia.themorninggloryalarm;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavavia.themorninggloryalarm.controls.circleprogress.CircularSeekBar;

import java.io.IOException;

public class TapAndHoldFragment extends Fragment implements CircularSeekBar.OnCircularSeekBarChangeListener {

    /**
     * Seconds; the timer period and the single-duration vibrate call both use DURATION times 1000,
     * that is 30000 ms.
     */
    private static final int DURATION = 30;

    private TapAndHoldActivity activity;

    private CircularSeekBar circularSeekBar;
    private ValueAnimator animation;

    private Vibrator vibrator;

    private MediaPlayer mMediaPlayer;
    private Thread mMediaThread;

    private int currentProgress = 100;

    /**
     * Milliseconds of animation per progress point, so draining a full circle of 100 takes 1000
     * ms.
     */
    private int TIME_FOR_ONE_POINT = 10;

    private Handler mHandler;
    private SoundAndVibrationTimer mSoundAndVibrationTimer = new SoundAndVibrationTimer();

    // ads
    private AdView mAdView;

    private FeaturesTracker mFeaturesTracker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = (TapAndHoldActivity) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity is set in onAttach, which runs before onCreate.
        mFeaturesTracker = FeaturesTracker.getInstance(activity);
    }

    private void initAdmob(View v) {
        // initialize ad for bottom bar
        mAdView = (AdView) v.findViewById(R.id.tapAndHoldAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The ad is always requested but stays visible only when isAdsLocked returns true;
        // otherwise INVISIBLE hides it while keeping its layout space.
        if (!mFeaturesTracker.isAdsLocked()) {
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_tap_and_hold, container, false);

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/futura-condensed-medium.ttf");
        initializeViews(fragmentView, font);

        initAdmob(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // reload feature config
        mFeaturesTracker.loadFeatureConfig();

        // Each resume refills the circle, so progress made before a pause is not kept.
        circularSeekBar.setMProgress(100);

        // The timer starts only when no handler exists; after cancelSoundAndVibration nulls it, a
        // later resume would start a new round of ringing.
        if (mHandler == null) {
            this.mHandler = new Handler();

            // running handler for vibrate and play alarm sound
            mHandler.postDelayed(mSoundAndVibrationTimer, 0);
        }
    }

    private void initializeViews(View fragmentView, Typeface typeface) {
        this.circularSeekBar = (CircularSeekBar) fragmentView.findViewById(R.id.circularSeekBar);
        this.circularSeekBar.setMProgress(100);
        this.circularSeekBar.setOnSeekBarChangeListener(this);

        TextView textView = (TextView) fragmentView.findViewById(R.id.tapAndHoldView);
        textView.setTypeface(typeface);
    }

    public void startForwardAnimation() {
        this.currentProgress = circularSeekBar.getProgress();
        // "MProgress" makes ObjectAnimator call setMProgress on the seek bar each frame; the
        // duration scales with distance, e.g. from progress 60 it runs 10 × 60 = 600 ms down to
        // zero.
        animation = ObjectAnimator.ofInt(circularSeekBar, "MProgress", currentProgress, 0);
        animation.setDuration(TIME_FOR_ONE_POINT * currentProgress);
        animation.start();
    }

    public void startBackwardAnimation() {
        // Precondition: startForwardAnimation ran first, since animation is null until then;
        // cancelling halts the drain where it is. Example: at progress 40 with a max of 100 the
        // refill takes 10 × 60 = 600 ms.
        animation.cancel();
        this.currentProgress = circularSeekBar.getProgress();
        animation = ObjectAnimator.ofInt(circularSeekBar, "MProgress", currentProgress, circularSeekBar.getMax());
        animation.setDuration(TIME_FOR_ONE_POINT * (circularSeekBar.getMax() - currentProgress));
        animation.start();
    }

    public int getProgress() {
        return this.circularSeekBar.getProgress();
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

        // Zero ends the ringing and hands the container to the activity's single ImageFragment
        // instance.
        if (progress == 0) {
            // cancel alarm sound and vibration
            cancelSoundAndVibration();

            // run image fragment
            activity.replaceOnFragment(activity.getImageFragment());

        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    private void setSoundAndVibration(final Context context) {

        // A new round starts only when no player exists or the previous one is not playing, so a
        // ringtone still sounding when the timer fires again is left alone.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {

            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrator patterns alternate off and on durations in ms, starting with an off period;
            // the repeat index 0 below loops the whole pattern.
            long[] pattern = {1000L, 2000L, 4000L, 8000L, 10000L, 16000L};

            // The player of an earlier round, ended or failed, is released before a new one
            // takes its place.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // Loading and preparing the mp3 happen off the main thread, and the new player is
            // assigned to mMediaPlayer from that thread.
            mMediaThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.reset();

                    try {
                        AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("Morning Flower.mp3");
                        mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                        assetFileDescriptor.close();
                        mMediaPlayer.prepare();
                        // cancelSoundAndVibration interrupts this thread, so a sound cancelled
                        // while it was being prepared does not start.
                        if (!Thread.currentThread().isInterrupted()) {
                            mMediaPlayer.start();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("flow", e.getMessage());
                    }
                }
            });

            mMediaThread.start();

            vibrator.vibrate(pattern, 0);

            vibrator.vibrate(DURATION * 1000L);
        }
    }

    public void cancelSoundAndVibration() {
        // Logged on every call, including calls made from onProgressChanged and onDestroy.
        FlurryAgent.logEvent("alarm ring");

        // Whatever was started is cancelled, whether the player is playing, still preparing,
        // failed to load or has ended.
        if (mHandler != null) {
            // cancel timer
            mHandler.removeCallbacks(mSoundAndVibrationTimer);
            // Nulling the handler marks the ringing as stopped, so a second call and the check in
            // onDestroy do nothing more.
            mHandler = null;

            if (vibrator != null) {
                vibrator.cancel();
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            // The interrupt lets the loader thread skip start() if it is still preparing; stop()
            // above handles a player that is already playing.
            if (mMediaThread != null && !mMediaThread.isInterrupted()) {
                mMediaThread.interrupt();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // mAdView is assigned in onCreateView, so this relies on the view having been created.
        mAdView.destroy();
        super.onDestroyView();
    }

    /**
     * The alarm rings on while the screen is paused, for example with the display off, and stops
     * when the screen goes away before the circle is drained.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            cancelSoundAndVibration();
        }
        // The release runs after the cancel and frees the player whether it ended, was stopped or
        // never started; the field is not reset to null here.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    private class SoundAndVibrationTimer implements Runnable {
        public void run() {

            // set vibration and sound
            setSoundAndVibration(activity);

            // Reposts every 30000 ms; each run starts sound again only when the earlier round has
            // ended.
            mHandler.postDelayed(this, DURATION * 1000);
        }
    }
}
