/*
 * Builds the alarm-setting screen from four parts: a 12-item hour carousel, a horizontal row of
 * minutes read through a centred picker TextView, AM/PM and once/daily button pairs, and a set
 * button. The choice buttons write straight to the MorningGloryAlarmManager singleton and then
 * redraw their selected state from it, so the manager, not the buttons, holds the choices. Both
 * pickers start at the manager's current hour and minute. On set, the hour comes from the carousel
 * index and the minute from the picker's text, and the boolean from setAlarm chooses the next
 * screen.
 */
package com.quavavia.themorninggloryalarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.controls.carouselview.Carousel;
import com.quavavia.themorninggloryalarm.controls.scrollview.CenterLockHorizontalScrollView;

import java.util.ArrayList;

/**
 * Where an alarm is set: the hour on the carousel, the minute on the scroll view, AM or PM, and
 * once or daily. Setting opens EditAlarmActivity, or SadActivity when the alarm is refused.
 */
public class MainActivity extends Activity {

    /**
     * Blank items before the first minute, as many as lie left of the picker in the layout, and
     * after the last one.
     */
    private static final int EXTRA_MINUTE_VIEWS = 2;

    private MorningGloryAlarmManager mMorningGloryAlarmManager;

    private Carousel mHourCarousel;
    private TextView mMinutePicker;
    private Button mAmButton;
    private Button mPmButton;
    private Button mOnceButton;
    private Button mDailyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be assigned before the init calls below, which read the current hour, minute and
        // choices from it.
        mMorningGloryAlarmManager = MorningGloryAlarmManager.getInstance(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura-condensed-medium.ttf");
        initHourCarousel();
        initMinutePicker(font);
        initChoices();

        Button setAlarmButton = (Button) findViewById(R.id.setAlarmButton);
        setAlarmButton.setTypeface(font);
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carousel index 0 holds "1", so index + 1 is the hour shown, e.g. index 6 gives
                // 7; AM or PM is not passed here but kept in the manager.
                int hour = mHourCarousel.getCurrentIndex() + 1;
                // The minute items are two-digit strings, so parseInt turns "05" into 5; a text
                // that is not a number would throw NumberFormatException.
                int minute = Integer.parseInt(mMinutePicker.getText().toString());

                boolean isSet = mMorningGloryAlarmManager.setAlarm(hour, minute);
                // true opens EditAlarmActivity to show the set alarm; false opens SadActivity.
                Intent intent = new Intent(MainActivity.this, isSet ? EditAlarmActivity.class : SadActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initHourCarousel() {
        ArrayList<String> hours = new ArrayList<>();
        for (int hour = 1; hour <= 12; hour++) {
            hours.add(Integer.toString(hour));
        }

        mHourCarousel = (Carousel) findViewById(R.id.hourCarousel);
        mHourCarousel.initWithItems(this, hours);
        mHourCarousel.setSelectedColor(getResources().getColor(R.color.chosen));
        // Inverse of the + 1 in the set listener: a current hour of 7 selects index 6, the item
        // "7".
        mHourCarousel.setCurrentIndex(mMorningGloryAlarmManager.getCurrentHour() - 1);
    }

    private void initMinutePicker(Typeface font) {
        mMinutePicker = (TextView) findViewById(R.id.minutePickerView);
        mMinutePicker.setTypeface(font);

        // Every item is as wide as the picker.
        int itemWidth = mMinutePicker.getLayoutParams().width;
        LinearLayout minutesRow = (LinearLayout) findViewById(R.id.minutesRow);
        // Blanks go before and after the 60 minutes so that 00 and 59 can still be scrolled under
        // the picker; with EXTRA_MINUTE_VIEWS at 2 the row holds 2 + 60 + 2 = 64 items.
        addBlankMinuteViews(minutesRow, itemWidth);
        for (int minute = 0; minute < 60; minute++) {
            TextView minuteView = new TextView(this);
            // %02d pads to two digits, e.g. 5 shows as "05", the form the set listener parses.
            minuteView.setText(String.format("%02d", minute));
            minuteView.setGravity(Gravity.CENTER);
            minuteView.setTypeface(font);
            minuteView.setTextColor(getResources().getColor(R.color.white));
            // The fixed width equal to the picker's keeps every minute item the same size as the
            // blank items.
            minutesRow.addView(minuteView, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addBlankMinuteViews(minutesRow, itemWidth);

        final CenterLockHorizontalScrollView minuteScrollView = (CenterLockHorizontalScrollView) findViewById(R.id.minuteScrollView);
        minuteScrollView.setPickerView(mMinutePicker);
        // The counts passed here must match the blanks addBlankMinuteViews added at each end.
        minuteScrollView.setExtraViews(EXTRA_MINUTE_VIEWS, EXTRA_MINUTE_VIEWS);
        minuteScrollView.setZeroToMinutes(true);

        // Read now and captured as final for the posted Runnable.
        final int currentMinute = mMorningGloryAlarmManager.getCurrentMinute();
        // The row can only be scrolled once it is laid out.
        minuteScrollView.post(new Runnable() {
            @Override
            public void run() {
                minuteScrollView.setScrollToIndex(currentMinute, false);
            }
        });
    }

    /**
     * The blank items on either side of the minutes, as wide as the minutes.
     */
    private void addBlankMinuteViews(LinearLayout minutesRow, int itemWidth) {
        for (int i = 0; i < EXTRA_MINUTE_VIEWS; i++) {
            minutesRow.addView(new View(this), new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initChoices() {
        mAmButton = (Button) findViewById(R.id.amButton);
        mPmButton = (Button) findViewById(R.id.pmButton);
        mOnceButton = (Button) findViewById(R.id.onceButton);
        mDailyButton = (Button) findViewById(R.id.dailyButton);

        View.OnClickListener choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons are told apart by identity; anything not AM, PM or once is treated as
                // daily, which holds because only these four buttons get this listener.
                if (view == mAmButton) {
                    mMorningGloryAlarmManager.setAmCheck();
                } else if (view == mPmButton) {
                    mMorningGloryAlarmManager.setPmCheck();
                } else if (view == mOnceButton) {
                    mMorningGloryAlarmManager.setOnceCheck();
                } else {
                    mMorningGloryAlarmManager.setDailyCheck();
                }
                // Redraws all four buttons from the manager after each change, so each pair stays
                // exclusive.
                showChoices();
            }
        };
        mAmButton.setOnClickListener(choiceListener);
        mPmButton.setOnClickListener(choiceListener);
        mOnceButton.setOnClickListener(choiceListener);
        mDailyButton.setOnClickListener(choiceListener);

        // Shows the manager's current choices before any click.
        showChoices();
    }

    private void showChoices() {
        mAmButton.setSelected(mMorningGloryAlarmManager.isAmCheck());
        // Each pair is driven by one boolean, so exactly one button of each pair is selected at a
        // time.
        mPmButton.setSelected(!mMorningGloryAlarmManager.isAmCheck());
        mOnceButton.setSelected(mMorningGloryAlarmManager.isOnceCheck());
        mDailyButton.setSelected(!mMorningGloryAlarmManager.isOnceCheck());
    }
}
