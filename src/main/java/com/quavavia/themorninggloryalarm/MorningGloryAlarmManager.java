/*
 * Keeps one alarm and one snooze for the app. It works out when each fires from a 12-hour hour and
 * minute plus the AM/PM choice, and registers each with the system AlarmManager through its own
 * PendingIntent, both opening TapAndHoldActivity. After each change it writes the alarm time, the
 * once/daily choice, the snooze time and a per-date map of alarm counts to the alarm_pref and
 * count_of_alarms_per_day_pref preferences, and the first getInstance call reads them back. A zero
 * time in either calendar means that alarm is not set. setAlarm enables the boot receiver;
 * cancelAlarm disables it, and so does cancelSnoozeAlarm when no alarm is left.
 */
package com.quavavia.themorninggloryalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MorningGloryAlarmManager {
    public static final int PERIOD_AM = 0;
    public static final int PERIOD_PM = 1;

    /**
     * Created on the first getInstance call and shared by every later caller; it keeps the Context
     * passed on that first call.
     */
    public static MorningGloryAlarmManager sMorningGloryAlarmManager;

    private Context mContext;
    private AlarmManager mAlarmManager;
    /**
     * Next alarm time; 0 millis marks "no alarm" (see isAlarmAvailable).
     */
    private Calendar mAlarmCalendar;
    /**
     * Once/daily and AM/PM are each kept as a pair of flags, and every setter changes both flags
     * of its pair, so exactly one flag in each pair is true.
     */
    private boolean mIsOnceCheck;
    private boolean mIsDailyCheck;
    private boolean mIsAmCheck;
    private boolean mIsPmCheck;

    private FeaturesTracker mFeaturesTracker;
    private InternetManager mInternetManager;

    private PendingIntent mAlarmIntent;
    private PendingIntent mSnoozeIntent;
    /**
     * Snooze firing time; 0 millis means no snooze is pending.
     */
    private Calendar mSnoozeCalendar;

    /**
     * Keyed by the alarm's date as yyyy-MM-dd (see getDate); getExtraAlarmInfoPerDay creates
     * missing entries, and saveExtraAlarmsInfoPerDay stores the whole map as JSON.
     */
    private HashMap<String, ExtraAlarmInfo> mAlarmsMap;

    public static final String SHARED_ALARM_PREF = "alarm_pref";
    public static final String ALARM_DATE = "alarm_date";
    public static final String ALARM_AMOUNT = "alarm_amount";
    public static final String SHARED_COUNT_OF_ALARMS_PER_DAY_PREF = "count_of_alarms_per_day_pref";
    private static final String COUNT_OF_ALARMS_PER_DAY = "count_of_alarms_per_day";
    public static final String SNOOZE_ALARM_DATE = "snooze_alarm_date";
    public static final String ALARM_WORK_DATE = "alarm_work_date";

    private MorningGloryAlarmManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        mFeaturesTracker = FeaturesTracker.getInstance(mContext);
        mInternetManager = InternetManager.getInstance(mContext);

        mAlarmCalendar = Calendar.getInstance();
        // Starts at zero, the "not set" marker, until loadAlarmConfig restores a saved time.
        mAlarmCalendar.setTimeInMillis(0);

        mSnoozeCalendar = Calendar.getInstance();
        mSnoozeCalendar.setTimeInMillis(0);

        // The default AM/PM choice follows the current half of the day.
        if (getCurrentPeriod() == Calendar.AM) {
            mIsAmCheck = true;
        }
        else {
            mIsPmCheck = true;
        }
        mIsOnceCheck = true;

        mAlarmsMap = new HashMap<>();

        // Built once, here, so that a new process can cancel the alarm that an earlier one set.
        // The snooze has its own request code, so the system holds one registration for each,
        // and cancelling one leaves the other.
        Intent intent = new Intent(mContext, TapAndHoldActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(TapAndHoldActivity.class);
        stackBuilder.addNextIntent(intent);
        mAlarmIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mSnoozeIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Not synchronized; the instance loads the saved config right after it is built, so every
     * caller sees the restored state.
     */
    public static MorningGloryAlarmManager getInstance(Context context) {
        if (sMorningGloryAlarmManager == null) {
            sMorningGloryAlarmManager = new MorningGloryAlarmManager(context);
            sMorningGloryAlarmManager.loadAlarmConfig();
        }

        return sMorningGloryAlarmManager;
    }

    private Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * This helper and the two below read the date by formatting the current time as text;
     * getDateAlarm uses all three.
     */
    private int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat date = new SimpleDateFormat("yyyy");

        String year = date.format(currentLocalTime);

        return Integer.valueOf(year);
    }

    private int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat date = new SimpleDateFormat("MM");

        String month = date.format(currentLocalTime);

        return Integer.valueOf(month);
    }

    private int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat date = new SimpleDateFormat("dd");

        String day = date.format(currentLocalTime);

        return Integer.valueOf(day);
    }

    /**
     * Gives the 12-hour clock hour, 1 to 12, taken from the text before the space in "hh a"; at
     * 12:30 it returns 12, which getDateAlarm maps to 0.
     */
    public int getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        SimpleDateFormat date = new SimpleDateFormat("hh a");

        return Integer.valueOf(date.format(currentLocalTime).split(" ")[0]);
    }

    public int getCurrentMinute() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MINUTE);
    }

    /**
     * Gives Calendar.AM (0) or Calendar.PM (1), the same values as PERIOD_AM and PERIOD_PM.
     */
    public int getCurrentPeriod() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.AM_PM);
    }

    public void setAmCheck() {
        mIsAmCheck = true;
        mIsPmCheck = false;
    }

    public boolean isAmCheck() {
        return mIsAmCheck;
    }

    public void setPmCheck() {
        mIsPmCheck = true;
        mIsAmCheck = false;
    }

    public boolean isPmCheck() {
        return mIsPmCheck;
    }
    public void setOnceCheck() {
        mIsOnceCheck = true;
        mIsDailyCheck = false;
    }

    public boolean isOnceCheck() {
        return mIsOnceCheck;
    }

    public void setDailyCheck() {
        mIsDailyCheck = true;
        mIsOnceCheck = false;
    }

    public boolean isDailyCheck() {
        return mIsDailyCheck;
    }

    /**
     * setSnooze calls this directly, and saveAlarmConfig calls it too.
     */
    private void saveAlarmSnoozeTime() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_ALARM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor snoozeEditor = sPref.edit();
        snoozeEditor.putLong(SNOOZE_ALARM_DATE, mSnoozeCalendar.getTimeInMillis());
        snoozeEditor.commit();
    }

    public Calendar getAlarmSnoozeTime() {
        return mSnoozeCalendar;
    }

    public Calendar getAlarmCalendar() {
        return this.mAlarmCalendar;
    }

    /**
     * Builds today's date at the given 12-hour hour and minute, with seconds and millis zeroed.
     * The AM/PM field keeps the current half of the day, so callers set it themselves: called at
     * 3:10 PM with (7, 30) it gives 7:30 PM today.
     */
    private Calendar getDateAlarm(int hourOfDay, int minute) {
        // Calendar.HOUR is 0-11, so 12 o'clock maps to 0
        if (hourOfDay == 12) {
            hourOfDay = 0;
        }
        Calendar calendar = getCurrentCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // MONTH is zero-based, hence the -1.
        calendar.set(Calendar.YEAR, getCurrentYear());
        calendar.set(Calendar.MONTH, getCurrentMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getCurrentDay());

        calendar.set(Calendar.HOUR, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * The snooze counts from the start of the current minute, not from now: at 8:05:40 a snooze of
     * 5 min 0 s fires at 8:10:00.
     */
    public void setSnooze(int minutesSnooze, int secondsSnooze) {
        mSnoozeCalendar = getDateAlarm(getCurrentHour(), getCurrentMinute());
        mSnoozeCalendar.add(Calendar.MINUTE, minutesSnooze);
        mSnoozeCalendar.add(Calendar.SECOND, secondsSnooze);

        int alarmType = AlarmManager.RTC_WAKEUP;

        // Before API 21 a plain RTC_WAKEUP alarm is set; from API 21 setAlarmClock is used, with
        // the same intent also given as the show intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAlarmManager.set(alarmType, mSnoozeCalendar.getTimeInMillis(), mSnoozeIntent);
        }
        else {
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mSnoozeCalendar.getTimeInMillis(), mSnoozeIntent), mSnoozeIntent);
        }

        saveAlarmSnoozeTime();
    }

    /**
     * Returns false without arming, and cancels the current alarm, only when the time is still
     * ahead today, the alarm already fired today (isAlarmWorkToday) and the unlimited-alarms
     * feature is locked. In every other case it arms the alarm, saves the config and returns true.
     */
    public boolean setAlarm(int hourOfDay, int minute) {
        mFeaturesTracker.loadFeatureConfig();

        int alarmType = AlarmManager.RTC_WAKEUP;

        mAlarmCalendar = getDateAlarm(hourOfDay, minute);

        // hourOfDay is already on the 12-hour clock, and this flag sets which half of the day it
        // falls in.
        if (isAmCheck()) {
            mAlarmCalendar.set(Calendar.AM_PM, MorningGloryAlarmManager.PERIOD_AM);
        }
        else {
            mAlarmCalendar.set(Calendar.AM_PM, MorningGloryAlarmManager.PERIOD_PM);
        }

        Calendar currentCalendar = getCurrentCalendar();
        // Example: at 9:00 PM, 7:00 gives 7 PM today from getDateAlarm, and the AM choice turns it
        // into 7 AM today, which has passed, so it moves to tomorrow. At 6:00 AM it stays today
        // and goes through the limit check.
        if (currentCalendar.compareTo(mAlarmCalendar) < 0) {
            if (isAlarmWorkToday() && mFeaturesTracker.isUnlimitedAlarmsLocked()) {
                cancelAlarm();
                return false;
            }
        }
        else {
            mAlarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Runs after any move to tomorrow, so the count is kept under the date the alarm actually
        // fires.
        addAlarmForDate();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAlarmManager.set(alarmType, mAlarmCalendar.getTimeInMillis(), mAlarmIntent);
        }
        else {
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mAlarmCalendar.getTimeInMillis(), mAlarmIntent), mAlarmIntent);
        }

        // The boot receiver is switched on so the alarm can be set again after a restart.
        enableBootReceiver();
        saveAlarmConfig();

        // Sends the app's ALARM_IS_SET broadcast only when the network is available.
        InternetManager internetManager = InternetManager.getInstance(mContext);
        if (internetManager.isNetworkAvailable()) {
            Intent internetIntent = new Intent();
            internetIntent.setAction("com.quavavia.themorninggloryalarm.ALARM_IS_SET");
            mContext.sendBroadcast(internetIntent);
        }

        return true;
    }

    /**
     * Bumps the count for the alarm's date, sets its status to false and stores the entry back
     * under that date.
     */
    private void addAlarmForDate() {
        ExtraAlarmInfo extraAlarmInfo = getExtraAlarmInfo();
        extraAlarmInfo.addNumber();
        extraAlarmInfo.setStatus(false);
        mAlarmsMap.put(getAlarmDate(), extraAlarmInfo);
    }

    /**
     * Reverses addAlarmForDate; an entry whose number is already 0 is removed instead. A date with
     * no entry is first created with number -1, which is not 0, so it takes the first branch.
     */
    public void deleteAlarmForDate() {
        ExtraAlarmInfo extraAlarmInfo = getExtraAlarmInfo();
        if (extraAlarmInfo.getNumber() != 0) {
            extraAlarmInfo.minusNumber();
            mAlarmsMap.put(getAlarmDate(), extraAlarmInfo);
        }
        else {
            mAlarmsMap.remove(getAlarmDate());
        }
    }

    /**
     * Never returns null: a missing key gets a new entry with number -1, which is put in the map
     * before it is returned.
     */
    private ExtraAlarmInfo getExtraAlarmInfoPerDay(String key) {
        ExtraAlarmInfo extraAlarmInfo = mAlarmsMap.get(key);

        if (extraAlarmInfo == null) {
            ExtraAlarmInfo extraAlarmInfoPerDay = new ExtraAlarmInfo();
            extraAlarmInfoPerDay.setNumber(-1);
            mAlarmsMap.put(key, extraAlarmInfoPerDay);
            extraAlarmInfo = mAlarmsMap.get(key);
        }

        return extraAlarmInfo;
    }

    public ExtraAlarmInfo getExtraAlarmInfo() {
        return getExtraAlarmInfoPerDay(getAlarmDate());
    }

    /**
     * Serializes the whole map with Gson and commits it synchronously.
     */
    public void saveExtraAlarmsInfoPerDay() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_COUNT_OF_ALARMS_PER_DAY_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor snoozeEditor = sPref.edit();

        Gson gson = new Gson();
        String json = gson.toJson(mAlarmsMap);

        snoozeEditor.putString(COUNT_OF_ALARMS_PER_DAY, json);
        snoozeEditor.commit();
    }

    public void loadExtraAlarmsInfoPerDay() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_COUNT_OF_ALARMS_PER_DAY_PREF, Context.MODE_PRIVATE);
        // Loads only while the in-memory map is empty, so entries made in this process are not
        // overwritten.
        if (sPref.contains(COUNT_OF_ALARMS_PER_DAY) && mAlarmsMap.isEmpty()) {
            Gson gson = new Gson();
            String json = sPref.getString(COUNT_OF_ALARMS_PER_DAY, null);
            Type type = new TypeToken<HashMap<String, ExtraAlarmInfo>>(){}.getType();
            mAlarmsMap = gson.fromJson(json, type);
        }
    }

    /**
     * Registers the saved alarm or snooze with the system again. A one-time alarm whose time has
     * passed is cancelled. In any other case deleteAlarmForDate first undoes the count that
     * setAlarm is about to add back. The snooze is checked only when no alarm is set.
     */
    public void setAlarmAfterRebooting() {
        if (isAlarmAvailable()) {
            Calendar currentCalendar = getCurrentCalendar();
            if (currentCalendar.compareTo(mAlarmCalendar) > 0 && mIsOnceCheck) {
                cancelAlarm();
            }
            else {
                // Calendar.HOUR is 0-11, and setAlarm reads the AM/PM flags that loadAlarmConfig
                // restored from this same time, so the same time of day is rebuilt.
                int hour = mAlarmCalendar.get(Calendar.HOUR);
                int minute = mAlarmCalendar.get(Calendar.MINUTE);
                deleteAlarmForDate();
                setAlarm(hour, minute);
            }
        }
        else if (isSnoozeAvailable()) {
            Calendar currentCalendar = Calendar.getInstance();
            if (currentCalendar.compareTo(mSnoozeCalendar) > 0) {
                cancelSnoozeAlarm();
            }
            else {
                // setSnooze counts from the start of the current minute, so the time left is
                // measured from there, hours included.
                long timeLeft = mSnoozeCalendar.getTimeInMillis() - getDateAlarm(getCurrentHour(), getCurrentMinute()).getTimeInMillis();
                // Example: 3 min 20 s left gives 3 and 20. Minutes are not reduced modulo 60, so
                // 75 minutes stays 75.
                int minutes = (int) (timeLeft / (1000 * 60));
                int seconds = (int) (timeLeft / 1000 % 60);
                setSnooze(minutes, seconds);
            }
        }
    }

    /**
     * Saves the alarm time and the once flag, then the snooze time and the per-date map. AM/PM is
     * not stored separately but read back from the alarm time.
     */
    public void saveAlarmConfig() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_ALARM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putLong(ALARM_DATE, mAlarmCalendar.getTimeInMillis());
        ed.putBoolean(ALARM_AMOUNT, mIsOnceCheck);
        ed.commit();

        saveAlarmSnoozeTime();
        saveExtraAlarmsInfoPerDay();
    }

    public void loadAlarmConfig() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_ALARM_PREF, Context.MODE_PRIVATE);

        // Nothing is restored unless an alarm time was saved; this also holds for the snooze time
        // and the map.
        if (sPref.contains(ALARM_DATE)) {
            mAlarmCalendar.setTimeInMillis(sPref.getLong(ALARM_DATE, 0));
            boolean amount = sPref.getBoolean(ALARM_AMOUNT, true);

            if (amount) {
                setOnceCheck();
            }
            else {
                setDailyCheck();
            }

            int period = mAlarmCalendar.get(Calendar.AM_PM);
            if (period == Calendar.AM) {
                setAmCheck();
            }
            else {
                setPmCheck();
            }

            if (sPref.contains(SNOOZE_ALARM_DATE)) {
                mSnoozeCalendar.setTimeInMillis(sPref.getLong(SNOOZE_ALARM_DATE, 0));
            }

            loadExtraAlarmsInfoPerDay();
        }
    }

    /**
     * Records that the alarm fired today. A daily alarm moves one day ahead and is set again
     * through setAlarm; a one-time alarm has its time cleared to 0.
     */
    public void alarmWorkToday() {
        saveAlarmWorkDate();

        if (isDailyCheck()) {
            mAlarmCalendar.add(Calendar.DAY_OF_MONTH, 1);

            // Only the hour and minute reach setAlarm, which rebuilds the date from today and
            // moves it to tomorrow if that time has passed.
            int hour = mAlarmCalendar.get(Calendar.HOUR);
            int minute = mAlarmCalendar.get(Calendar.MINUTE);

            setAlarm(hour, minute);
        }
        else {
            mAlarmCalendar.setTimeInMillis(0);
        }

        saveAlarmConfig();
    }

    public void snoozeWorkToday() {
        mSnoozeCalendar.setTimeInMillis(0);
        saveAlarmConfig();
    }

    /**
     * 0 millis is the "not set" value written by cancelAlarm and alarmWorkToday.
     */
    public boolean isAlarmAvailable() {
        if (mAlarmCalendar.getTimeInMillis() == 0) {
            return false;
        }

        return true;
    }

    private void saveAlarmWorkDate() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_ALARM_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();

        ed.putString(ALARM_WORK_DATE, getCurrentDate());
        ed.commit();
    }

    /**
     * True only when the date saved by saveAlarmWorkDate equals today's yyyy-MM-dd text, so the
     * answer changes at midnight.
     */
    public boolean isAlarmWorkToday() {
        SharedPreferences sPref = mContext.getSharedPreferences(SHARED_ALARM_PREF, Context.MODE_PRIVATE);
        boolean isAlarmWork = false;

        if (sPref.contains(ALARM_WORK_DATE)) {
            String alarmWorkDate = sPref.getString(ALARM_WORK_DATE, "");
            String currentDate = getCurrentDate();
            if (currentDate.equals(alarmWorkDate)) {
                isAlarmWork = true;
            }
        }

        return isAlarmWork;
    }

    /**
     * DONT_KILL_APP keeps the app process running while the component state changes.
     */
    private void enableBootReceiver() {
        ComponentName receiver = new ComponentName(mContext, MorningGloryBootReceiver.class);
        PackageManager packageManager = mContext.getPackageManager();

        packageManager.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        );
    }

    private void disableBootReceiver() {
        ComponentName receiver = new ComponentName(mContext, MorningGloryBootReceiver.class);
        PackageManager packageManager = mContext.getPackageManager();

        packageManager.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        );
    }

    /**
     * The yyyy-MM-dd form serves both as the key of mAlarmsMap and as the stored work date.
     */
    private String getDate(Calendar calendar) {
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        String localTime = date.format(currentLocalTime);

        return localTime;
    }

    public String getCurrentDate() {
        return getDate(getCurrentCalendar());
    }

    public String getAlarmDate() {
        return getDate(mAlarmCalendar);
    }

    /**
     * Drops the hour's leading zero and uses lowercase am/pm, so 07:05 PM becomes "7:05 pm". The
     * period comes from the Calendar field, not from the formatted text.
     */
    private String getTime(Calendar calendar) {
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("hh:mm a");

        String[] localTimeWithPeriod = date.format(currentLocalTime).split(" ");

        String[] localTimes = localTimeWithPeriod[0].split(":");
        int hour = Integer.valueOf(localTimes[0]);
        String minutes = localTimes[1];

        String period = (calendar.get(Calendar.AM_PM) == Calendar.PM) ? "pm" : "am";

        String localTime = hour + ":" + minutes + " " + period;

        return localTime;
    }

    public String getCurrentTime() {
        return getTime(getCurrentCalendar());
    }

    public String getAlarmTime() {
        return getTime(mAlarmCalendar);
    }

    /**
     * Uses the absolute difference, so a time in the past also gives a positive result. Minutes
     * get 1 added, and hours wrap at 24. Example: 2 h 59 m 30 s left gives 59+1 = 60 minutes,
     * which carries over to "3H 0M"; 40 s left gives "1M".
     */
    private String getTimeLeft(Calendar calendar) {
        Calendar currentCalendar = Calendar.getInstance();

        long currentCalendarInMillis = currentCalendar.getTimeInMillis();
        long checkoutCalendarInMillis = calendar.getTimeInMillis();
        long timeLeftInMillis = Math.abs(checkoutCalendarInMillis - currentCalendarInMillis);

        int minutes = (int) (timeLeftInMillis / (1000 * 60) % 60) + 1;
        int hours = (int) (timeLeftInMillis / (1000 * 60 * 60) % 24);

        if (minutes == 60) {
            hours++;
            minutes = 0;
        }

        String timeLeft = "";
        if (hours == 0) {
            timeLeft = minutes + "M";
        }
        else {
            timeLeft = hours + "H " + minutes + "M";
        }

        return timeLeft;
    }

    public String getTimeLeftForAlarm() {
        return getTimeLeft(mAlarmCalendar);
    }

    public String getTimeLeftForSnooze() {
        return getTimeLeft(getAlarmSnoozeTime());
    }

    /**
     * The count is undone while the alarm date is still set, because deleteAlarmForDate keys on
     * it; only then is the time zeroed and saved. Both stored image paths are cleared as well.
     */
    public void cancelAlarm() {
        deleteAlarmForDate();
        mAlarmCalendar.setTimeInMillis(0);
        saveAlarmConfig();
        mAlarmManager.cancel(mAlarmIntent);
        disableBootReceiver();
        mInternetManager.clearDailyImagePath();
        mInternetManager.clearSnoozeImagePath();
    }

    public boolean isSnoozeAvailable() {
        if (mSnoozeCalendar.getTimeInMillis() == 0) {
            return false;
        }

        return true;
    }

    public void cancelSnoozeAlarm() {
        // The time is zeroed and saved before the system registration is cancelled.
        mSnoozeCalendar.setTimeInMillis(0);
        saveAlarmConfig();
        mAlarmManager.cancel(mSnoozeIntent);
        // A daily alarm still set keeps the boot receiver, which re-arms it after a restart.
        if (!isAlarmAvailable()) {
            disableBootReceiver();
        }
        mInternetManager.clearDailyImagePath();
        mInternetManager.clearSnoozeImagePath();
    }
}
