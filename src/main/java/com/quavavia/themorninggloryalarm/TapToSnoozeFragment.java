/*
 * Shown after the image fragment, it lets the user snooze for five minutes or get up. Both buttons
 * share one TransitionListener class that tells them apart by view id. Snooze sets the snooze
 * through MorningGloryAlarmManager and replaces this fragment with SnoozeTimeLeftFragment in the
 * same activity. Awake clears the saved daily and snooze image paths and opens MainActivity. Alarm
 * and image configs are reloaded on resume and saved on pause.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TapToSnoozeFragment extends Fragment {

    private TapAndHoldActivity mActivity;
    private MorningGloryAlarmManager mMorningGloryAlarmManager;
    private InternetManager mInternetManager;

    /**
     * Passed to setSnooze as 5 minutes and 0 seconds.
     */
    private int SNOOZE_MINUTES = 5;
    private int SNOOZE_SECONDS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity comes from onAttach, which runs before onCreate; a host that is not a
        // TapAndHoldActivity leaves it null.
        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(mActivity);
        mInternetManager = InternetManager.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_tap_to_snooze, container, false);

        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/futura-condensed-medium.ttf");
        initializeViews(fragmentView, font);

        return fragmentView;
    }

    private void initializeViews(View fragmentView, Typeface typeface) {
        // init snooze button
        Button button = (Button) fragmentView.findViewById(R.id.snoozeButton);
        button.setTypeface(typeface);
        // Each button gets its own listener instance, but onClick only looks at the clicked view's
        // id, so the two behave as one shared dispatcher.
        button.setOnClickListener(new TransitionListener());

        // init awake button
        button = (Button) fragmentView.findViewById(R.id.awakeButton);
        button.setTypeface(typeface);
        button.setOnClickListener(new TransitionListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMorningGloryAlarmManager.loadAlarmConfig();
        mInternetManager.loadImagesConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMorningGloryAlarmManager.saveAlarmConfig();
        mInternetManager.saveImagesConfig();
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

    private class TransitionListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == R.id.snoozeButton) {
                // set alarm to snooze mode
                mMorningGloryAlarmManager.setSnooze(SNOOZE_MINUTES, SNOOZE_SECONDS);

                // The host's replaceOnFragment fades in the countdown screen and adds it to the
                // back stack.
                mActivity.replaceOnFragment(new SnoozeTimeLeftFragment());
            } else if (view.getId() == R.id.awakeButton) {
                // clear saved image paths
                mInternetManager.clearDailyImagePath();
                // Both saved image paths are cleared before MainActivity opens; this activity is
                // left unfinished.
                mInternetManager.clearSnoozeImagePath();

                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
            }
        }
    }
}
