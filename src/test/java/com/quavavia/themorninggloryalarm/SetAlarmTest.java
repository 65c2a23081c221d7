/*
 * Sets alarms through MainActivity's hour carousel, minute scroller and AM/PM and daily buttons,
 * then checks what AlarmManager holds and what EditAlarmActivity shows. The static helpers are
 * shared with the other test classes, which use them to pick hours and read text. All expected
 * times are computed with Calendar in the zone set by the base class, where local time is between
 * 12:00 and 13:00.
 */
package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.controls.carouselview.Carousel;
import com.quavavia.themorninggloryalarm.controls.scrollview.CenterLockHorizontalScrollView;

import org.junit.Test;

import java.util.Calendar;

public class SetAlarmTest extends AppTestBase {

    /** The carousel's on-screen item that shows the text, or null. */
    static View carouselItem(Carousel carousel, String text) {
        // Only the items laid out right now are children of the carousel, so an hour that is
        // scrolled out of view is not found and the method returns null.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View item = carousel.getChildAt(i);
            if (((TextView) item.findViewById(R.id.carousel_item_text)).getText().toString().equals(text)) {
                return item;
            }
        }
        return null;
    }

    /** Drags the minute row to the given scroll position and lifts the finger. */
    static void dragMinutesTo(MainActivity main, int scrollX) {
        CenterLockHorizontalScrollView minutes = main.findViewById(R.id.minuteScrollView);
        // Setting the scroll position alone does not snap it. The ACTION_UP starts the snap to the
        // nearest minute, and the 500 ms idle lets it settle.
        minutes.scrollTo(scrollX, 0);
        touch(minutes, MotionEvent.ACTION_UP);
        idle(500);
    }

    static Calendar next(int hourOfDay, int minute) {
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, hourOfDay);
        expected.set(Calendar.MINUTE, minute);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // A time not after now goes to the next day. For example, at 12:30 next(7, 5) is 7:05
        // tomorrow and next(13, 0) is 13:00 today.
        if (!expected.after(Calendar.getInstance())) {
            expected.add(Calendar.DAY_OF_MONTH, 1);
        }
        return expected;
    }

    /** Scrolls the carousel until the hour shows, and taps it. */
    static void chooseHour(Carousel hours, String hour) {
        while (carouselItem(hours, hour) == null) {
            // The carousel moves by one item width per step until the wanted hour is laid out.
            hours.scrollBy(hours.getChildAt(0).getWidth(), 0);
        }
        carouselItem(hours, hour).performClick();
        // Allows 1000 ms for the carousel to settle on the tapped hour before the caller reads it.
        idle(1000);
    }

    @Test
    public void settingSevenOFiveAmDailySchedulesItAndEditAlarmShowsIt() {
        MainActivity main = start(MainActivity.class);
        Carousel hours = main.findViewById(R.id.hourCarousel);
        chooseHour(hours, "7");
        TextView picker = main.findViewById(R.id.minutePickerView);
        // Five widths plus a third lands a third of the way past item 5, so the snap rounds down
        // to "05".
        dragMinutesTo(main, 5 * picker.getWidth() + picker.getWidth() / 3);
        assertEquals("05", picker.getText().toString());
        main.findViewById(R.id.amButton).performClick();
        main.findViewById(R.id.dailyButton).performClick();
        assertTrue(main.findViewById(R.id.amButton).isSelected());
        assertFalse(main.findViewById(R.id.pmButton).isSelected());
        assertTrue(main.findViewById(R.id.dailyButton).isSelected());
        main.findViewById(R.id.setAlarmButton).performClick();

        assertEquals(next(7, 5).getTimeInMillis(), alarmManager().getNextAlarmClock().getTriggerTime());
        EditAlarmActivity edit = start(EditAlarmActivity.class, nextStarted(main, EditAlarmActivity.class));
        assertEquals("7:05 am", text(edit, R.id.alarmTimeView));
        assertEquals("Daily", text(edit, R.id.alarmRepeatView));
        // From 12:00 to 7:05 tomorrow is 19 h 05 m, and from 12:59 it is 18 h 06 m, so 18 or 19
        // hours are both valid.
        assertTrue(text(edit, R.id.alarmTimeLeftView).matches("Time left: 1[89]H \\d+M"));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editAlarmCancelsTheAlarmOrOpensMainToChangeIt() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAlarm(8, 30);
        EditAlarmActivity edit = start(EditAlarmActivity.class);
        assertEquals("Once", text(edit, R.id.alarmRepeatView));
        // The change button only opens MainActivity; the alarm stays set until something else
        // replaces it.
        edit.findViewById(R.id.changeAlarmButton).performClick();
        nextStarted(edit, MainActivity.class);
        assertTrue(alarms.isAlarmAvailable());

        edit.findViewById(R.id.cancelAlarmButton).performClick();
        nextStarted(edit, MainActivity.class);
        assertFalse(alarms.isAlarmAvailable());
        assertNull(alarmManager().getNextAlarmClock());
    }

    @Test
    public void editAlarmCancelsAnAlarmThatAnEarlierProcessSet() {
        MorningGloryAlarmManager.getInstance(app).setAlarm(11, 30);
        // Clearing the singletons makes EditAlarmActivity rebuild its state as a new process
        // would, instead of using the instance that set the alarm.
        MorningGloryAlarmManager.sMorningGloryAlarmManager = null;
        InternetManager.sInternetManager = null;
        FeaturesTracker.sFeaturesTracker = null;
        EditAlarmActivity edit = start(EditAlarmActivity.class);
        assertEquals("11:30 pm", text(edit, R.id.alarmTimeView));
        edit.findViewById(R.id.cancelAlarmButton).performClick();
        assertNull(alarmManager().getNextAlarmClock());
    }

    @Test
    public void hourCarouselWrapsPastTwelveToOneAndMinutesSnapToTheNearest() {
        MainActivity main = start(MainActivity.class);
        Carousel hours = main.findViewById(R.id.hourCarousel);
        // It starts at the current hour, which the test's time zone makes 12.
        assertEquals(MorningGloryAlarmManager.getInstance(app).getCurrentHour() - 1, hours.getCurrentIndex());
        chooseHour(hours, "12");
        assertEquals(11, hours.getCurrentIndex());
        // One more item width past "12" wraps around to index 0, which is "1", and that item takes
        // the chosen color.
        hours.scrollBy(hours.getChildAt(0).getWidth(), 0);
        assertEquals(0, hours.getCurrentIndex());
        assertEquals(main.getResources().getColor(R.color.chosen),
                ((android.graphics.drawable.ColorDrawable) carouselItem(hours, "1").getBackground()).getColor());

        TextView picker = main.findViewById(R.id.minutePickerView);
        int width = picker.getWidth();
        // Three fifths past item 17 is beyond the halfway point, so the snap rounds up to "18".
        dragMinutesTo(main, 17 * width + width * 3 / 5);
        assertEquals("18", picker.getText().toString());
    }
}
