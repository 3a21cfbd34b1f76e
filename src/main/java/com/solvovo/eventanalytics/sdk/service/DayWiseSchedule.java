/*
 * Holds one day's schedule window for an event as a serializable bean: the day number, start and
 * end as strings and, separately, as Date values, plus a snooze interval, a reminder try count and
 * a notification flag. The String and Date forms are independent fields, and nothing here converts
 * one into the other, so a caller that reads both must set both.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;
import java.util.Date;

public class DayWiseSchedule implements Serializable{

    /**
     * Fixed so that serialized instances still deserialize after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -3885368700042878373L;
    Date dstartDateTime;
    Date dendDateTime;
    public int snoozInterval;
    public int day;
    public String startDateTime;
    public String endDateTime;
    public int reminderTries;
    public boolean notificationStatus;

    public int getSnoozInterval() {
        return snoozInterval;
    }

    public void setSnoozInterval(int snoozInterval) {
        this.snoozInterval = snoozInterval;
    }

    public Date getDstartDateTime() {
        return dstartDateTime;
    }

    public void setDstartDateTime(Date dstartDateTime) {
        this.dstartDateTime = dstartDateTime;
    }

    public Date getDendDateTime() {
        return dendDateTime;
    }

    public void setDendDateTime(Date dendDateTime) {
        this.dendDateTime = dendDateTime;
    }

    /**
     * Builds a key by plain concatenation of the start and end strings, e.g. "S" and "E" give
     * "SE"; a null field contributes the text "null".
     */
    public String getUniqueDay() {
        return startDateTime+endDateTime;
    }

    public boolean isNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }


    /**
     * Leaves snoozInterval at 0 and both Date fields null; those are filled only through their
     * setters.
     */
    public DayWiseSchedule(int day, String startDateTime, String endDateTime,int reminderTries,boolean notificationStatus){
    this.day=day;
    this.startDateTime=startDateTime;
    this.notificationStatus=notificationStatus;
    this.endDateTime=endDateTime;
    this.reminderTries=reminderTries;

    }

    public DayWiseSchedule(){

    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }
    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getReminderTries() {
        return reminderTries;
    }

    public void setReminderTries(int reminderTries) {
        this.reminderTries = reminderTries;
    }
}
