/*
 * Tests the alarm core as one piece: MorningGloryAlarmManager, InternetManager and
 * FeaturesTracker, against the image server at the morningglory.server address and Robolectric's
 * alarm manager. The tests cover the day's image download and the per-day counter in
 * ExtraAlarmInfo, scheduling again after a reboot, refusing a later alarm on a day an alarm has
 * rung until unlimited alarms are unlocked, what follows once an alarm has rung, and saving and
 * reloading the day's record. reboot nulls the static singleton fields, so state carries over only
 * through what saveAlarmConfig wrote.
 */
package com.quavavia.themorninggloryalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

public class AlarmCoreTest extends AppTestBase {

    /**
     * Reads raw bytes from the same server the app uses, so saved files can be compared with what
     * the server serves.
     */
    private static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("morningglory.server") + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void waitForImages(InternetManager internet) throws Exception {
        // Waits until both paths are non-empty, since the download finishes after setAlarm
        // returns.
        waitFor(() -> !internet.getDailyImagePath().isEmpty() && !internet.getSnoozeImagePath().isEmpty());
    }

    @Test
    public void settingAnAlarmDownloadsTheDaysImagesThenALaterAlarmTakesRandomOnes() throws Exception {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        InternetManager internet = InternetManager.getInstance(app);
        // The first alarm of the day is accepted without unlimited alarms.
        assertTrue(alarms.setAlarm(7, 5));
        waitForImages(internet);

        String date = alarms.getAlarmDate();
        // The server's JSON for the alarm's date names the background and snooze image paths,
        // which are fetched again to compare byte for byte.
        JSONObject named = new JSONObject(new String(fetch("/api/image/" + date), "UTF-8"));
        File daily = internet.getDailyImage();
        assertEquals(new File(app.getExternalFilesDir(null), "MorningGlory"), daily.getParentFile());
        // The file name carries the date and the day's alarm count, _0 for the first alarm.
        assertTrue(daily.getName().startsWith("daily_image_" + date + "_0."));
        assertArrayEquals(fetch(named.getString("background")), Files.readAllBytes(daily.toPath()));
        assertArrayEquals(fetch(named.getString("snooze_image")), Files.readAllBytes(internet.getSnoozeImage().toPath()));
        // status true records that the day's download has started.
        assertTrue(alarms.getExtraAlarmInfo().getStatus());

        // Clearing the paths makes waitForImages wait for the second download instead of returning
        // at once.
        internet.clearDailyImagePath();
        internet.clearSnoozeImagePath();
        // Unlocked so that a second alarm on the same day is accepted.
        FeaturesTracker.getInstance(app).unlockUnlimitedAlarms();
        assertTrue(alarms.setAlarm(7, 5));
        waitForImages(internet);
        assertTrue(internet.getDailyImage().getName().startsWith("daily_image_" + date + "_1."));
        // The count is now 1, giving _1, and only one daily file is left in the directory, so the
        // _0 file is gone.
        assertEquals(1, new File(app.getExternalFilesDir(null), "MorningGlory").listFiles((dir, name) -> name.startsWith("daily")).length);
    }

    private MorningGloryAlarmManager setDailyAlarmAtSevenOFiveAm() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAmCheck();
        alarms.setDailyCheck();
        alarms.setAlarm(7, 5);
        return alarms;
    }

    /** Saves the state, loses the process and the scheduled alarms, and boots. */
    private void reboot() {
        MorningGloryAlarmManager.getInstance(app).saveAlarmConfig();
        // getNextScheduledAlarm consumes the scheduled alarm in Robolectric's alarm manager, as a
        // reboot would clear it.
        shadowOf(alarmManager()).getNextScheduledAlarm();
        // Nulling both singletons makes the boot receiver start from fresh instances that know
        // only what was saved.
        MorningGloryAlarmManager.sMorningGloryAlarmManager = null;
        InternetManager.sInternetManager = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the broadcast is delivered before the assertions.
        idle(0);
    }

    @Test
    public void afterARebootADailyAlarmIsScheduledAgainAndAPastOneTimeAlarmCancelled() {
        MorningGloryAlarmManager alarms = setDailyAlarmAtSevenOFiveAm();
        reboot();
        // SetAlarmTest.next(7, 5) is the next 7:05 from now, the time the daily alarm must be
        // scheduled for again.
        assertEquals(SetAlarmTest.next(7, 5).getTimeInMillis(), alarmManager().getNextAlarmClock().getTriggerTime());

        alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setOnceCheck();
        // Moves the one-time alarm an hour into the past before saving, so it has already passed
        // at boot.
        alarms.getAlarmCalendar().setTimeInMillis(System.currentTimeMillis() - 3_600_000);
        reboot();
        assertFalse(MorningGloryAlarmManager.getInstance(app).isAlarmAvailable());
        assertNull(alarmManager().getNextAlarmClock());
    }

    @Test
    public void afterAnAlarmRangTodayAnAlarmStillAheadTodayIsRefusedUntilUnlimitedAlarmsAreUnlocked() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAlarm(7, 5);
        // Records that an alarm has rung today.
        alarms.alarmWorkToday();
        alarms.setPmCheck();
        // With an alarm already rung today, 2:00 PM is refused and no alarm is left available.
        assertFalse(alarms.setAlarm(2, 0));
        assertFalse(alarms.isAlarmAvailable());

        // A time that has passed today moves to tomorrow, and tomorrow is never refused.
        alarms.setAmCheck();
        // setAlarm accepts it and the calendar holds the next 11:00.
        assertTrue(alarms.setAlarm(11, 0));
        assertEquals(SetAlarmTest.next(11, 0).getTimeInMillis(), alarms.getAlarmCalendar().getTimeInMillis());

        FeaturesTracker.getInstance(app).unlockUnlimitedAlarms();
        alarms.setPmCheck();
        assertTrue(alarms.setAlarm(2, 0));
        // After the unlock, the PM choice turns hour 2 into 14:00 and the alarm is accepted.
        assertEquals(SetAlarmTest.next(14, 0).getTimeInMillis(), alarms.getAlarmCalendar().getTimeInMillis());
    }

    @Test
    public void aRungDailyAlarmIsScheduledAgainAndARungOneTimeAlarmCleared() {
        MorningGloryAlarmManager alarms = setDailyAlarmAtSevenOFiveAm();
        // Consumes the alarm scheduled by setAlarm, so the assertion below sees the alarm
        // scheduled after alarmWorkToday.
        shadowOf(alarmManager()).getNextScheduledAlarm();
        alarms.alarmWorkToday();
        assertTrue(alarms.isAlarmWorkToday());
        assertEquals(SetAlarmTest.next(7, 5).getTimeInMillis(), alarmManager().getNextAlarmClock().getTriggerTime());

        alarms.setOnceCheck();
        alarms.alarmWorkToday();
        // A one-time alarm is no longer available once it has rung.
        assertFalse(alarms.isAlarmAvailable());
    }

    @Test
    public void theDaysRecordSurvivesASaveAndAFreshLoad() {
        MorningGloryAlarmManager alarms = MorningGloryAlarmManager.getInstance(app);
        alarms.setAlarm(7, 5);
        // Two alarms on the same day: the counter starts at 0, so it reaches 1.
        alarms.setAlarm(7, 5);
        alarms.getExtraAlarmInfo().setStatus(true);
        alarms.saveAlarmConfig();

        MorningGloryAlarmManager.sMorningGloryAlarmManager = null;
        ExtraAlarmInfo loaded = MorningGloryAlarmManager.getInstance(app).getExtraAlarmInfo();
        // The reloaded count of 1 and status true show both fields were saved and read back by the
        // fresh instance.
        assertEquals(1, loaded.getNumber());
        assertTrue(loaded.getStatus());
    }
}

