/*
 * Shows how long remains until the snooze alarm inside TapAndHoldActivity, refreshing the text
 * from MorningGloryAlarmManager while the fragment is resumed. onAttach stores the host activity,
 * and onCreate uses it to get the shared managers. onResume and onPause reload and save the
 * managers' configs around a Handler loop that rewrites the label every 15 seconds. The awake
 * button cancels the snooze alarm and opens MainActivity.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SnoozeTimeLeftFragment extends Fragment {

    private TapAndHoldActivity mActivity;
    private TextView mLeftView;
    private Button mAwakeButton;

    private MorningGloryAlarmManager mMorningGloryAlarmManager;
    private InternetManager mInternetManager;

    private Handler mHandler;
    private EditTimer mEditTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity is set in onAttach, which runs before onCreate; if the host is not a
        // TapAndHoldActivity the cast fails there and null is passed here.
        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(mActivity);
        mInternetManager = InternetManager.getInstance(mActivity);

        this.mHandler = new Handler();
        this.mEditTimer = new EditTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_snooze_time_left, container, false);

        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/futura-condensed-medium.ttf");

        initializeViews(fragmentView, font);

        return fragmentView;
    }

    private void initializeViews(View fragmentView, Typeface typeface) {
        TextView snoozeAlarmTextView = (TextView) fragmentView.findViewById(R.id.snoozeAlarmTextView);
        snoozeAlarmTextView.setTypeface(typeface);

        mLeftView = (TextView) fragmentView.findViewById(R.id.snoozeAlarmLeftView);
        mLeftView.setTypeface(typeface);

        mAwakeButton = (Button) fragmentView.findViewById(R.id.snoozeAwakeButton);
        mAwakeButton.setTypeface(typeface);
        mAwakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snooze alarm is cancelled before MainActivity starts; the host activity is
                // not finished here.
                mMorningGloryAlarmManager.cancelSnoozeAlarm();
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setTimeLeft() {

        mLeftView.setText(mMorningGloryAlarmManager.getTimeLeftForSnooze());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMorningGloryAlarmManager.loadAlarmConfig();
        mInternetManager.loadImagesConfig();
        // A zero delay shows the time left at once; EditTimer then reposts itself, so the removal
        // in onPause is what stops the loop.
        mHandler.postDelayed(mEditTimer, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMorningGloryAlarmManager.saveAlarmConfig();
        mInternetManager.saveImagesConfig();
        // Without this removal the runnable would keep posting itself and writing to the label
        // after the fragment is paused.
        mHandler.removeCallbacks(mEditTimer);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (TapAndHoldActivity) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class EditTimer implements Runnable {

        public void run() {

            setTimeLeft();

            // Reposting every 15000 ms refreshes the label four times a minute; the first run
            // comes from onResume.
            mHandler.postDelayed(this, 15000);
        }
    }
}
