package com.quavavia.themorninggloryalarm;

/**
 * Per-day record kept by MorningGloryAlarmManager: how many alarms were set for the day (counted
 * from 0) and whether the day's image download has started.
 */
public class ExtraAlarmInfo {
    private int number;
    private boolean status;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void addNumber() {
        number++;
    }

    public void minusNumber() {
        number--;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
