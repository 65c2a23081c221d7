/*
 * Displays the alarm held by the shared MorningGloryAlarmManager singleton and offers two ways
 * back to MainActivity: one that leaves the alarm as it is and one that calls cancelAlarm first.
 * onCreate only looks up the views, applies the bundled Futura font and wires the buttons. The
 * values are filled in onResume, after loadAlarmConfig, so the screen is refreshed each time it
 * returns to the front, for example after MainActivity has set a different alarm.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the set alarm: its time, once or daily, and the time left. It can be cancelled, or
 * changed on MainActivity.
 */
public class EditAlarmActivity extends Activity {

    private MorningGloryAlarmManager mMorningGloryAlarmManager;

    private TextView mAlarmTimeView;
    private TextView mRepeatView;
    private TextView mTimeLeftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);

        // getInstance returns the same manager the other screens use, so the settings read here
        // are the ones they wrote.
        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura-condensed-medium.ttf");
        mAlarmTimeView = (TextView) findViewById(R.id.alarmTimeView);
        mAlarmTimeView.setTypeface(font);
        mRepeatView = (TextView) findViewById(R.id.alarmRepeatView);
        mRepeatView.setTypeface(font);
        mTimeLeftView = (TextView) findViewById(R.id.alarmTimeLeftView);
        mTimeLeftView.setTypeface(font);

        Button changeButton = (Button) findViewById(R.id.changeAlarmButton);
        changeButton.setTypeface(font);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditAlarmActivity.this, MainActivity.class));
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancelAlarmButton);
        cancelButton.setTypeface(font);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelAlarm runs before the navigation, so MainActivity opens with the alarm
                // already cancelled.
                mMorningGloryAlarmManager.cancelAlarm();
                startActivity(new Intent(EditAlarmActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading first makes the texts show the saved config rather than whatever this instance
        // held when the activity was created.
        mMorningGloryAlarmManager.loadAlarmConfig();

        mAlarmTimeView.setText(mMorningGloryAlarmManager.getAlarmTime());
        // Only two states are shown: isOnceCheck true gives the once string, anything else gives
        // daily.
        mRepeatView.setText(mMorningGloryAlarmManager.isOnceCheck() ? R.string.once : R.string.daily);
        // The remaining time is passed as the format argument of the time_left string resource.
        mTimeLeftView.setText(getString(R.string.time_left, mMorningGloryAlarmManager.getTimeLeftForAlarm()));
    }
}
