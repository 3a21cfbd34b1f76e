/*
 * Describes one event as a serializable object: identifiers, API key, start and end both as
 * strings and as Dates, per-day schedules, beacon UUID, major and minor ranges, packet and push
 * limits, and local notification texts. Instances come from the nested Builder, whose setters each
 * store one value and return the Builder for chaining, and build() copies the Builder's fields
 * into a new Events. MinorRange holds the two parsed minor bounds.
 */
package com.solvovo.eventanalytics.sdk.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Events  implements Serializable{
    private static final long serialVersionUID = 2955955743461397076L;
    public MinorRange minorRange;
    public String eventStartDateTime;
    public  String eventEndDateTime;
    /**
     * Shared by reference: the Builder's list becomes this list, so a later change made through
     * either is seen by both.
     */
    public ArrayList<DayWiseSchedule> dayWiseSchedules;
    public String eventID;
    public String eventName;
    public Date startDateTime;
    public Date endDateTime;
    public String apiKey;
    public int maxBeaconNumPacket;
    public int maxErrorNumPacket;
    public int maxPushInterval;
    public String majorRange;
    public String proximityUUID;
    public String LocalNotificationBluetoothMessage;
    public String LocalNotificationSuccessMessage;
    public String LocalNotificationLocationMessage;
    public String LocalNotificationLocationAndBluetoothMessage;


    /**
     * A Builder field reaches Events only if it is copied here, and fields that were never set
     * arrive as null or 0.
     */
    public Events(Builder eventBuilder) {
        eventID = eventBuilder.eventID;
        eventName=eventBuilder.eventName;
        eventStartDateTime=eventBuilder.eventStartDateTime;
        eventEndDateTime=eventBuilder.eventEndDateTime;
        dayWiseSchedules=eventBuilder.dayWiseSchedules;
        startDateTime=eventBuilder.startDateTime;
        endDateTime=eventBuilder.endDateTime;
        apiKey = eventBuilder.apiKey;
        maxBeaconNumPacket=eventBuilder.maxBeaconNumPacket;
        maxErrorNumPacket =eventBuilder.maxErrorNumPacket;
        maxPushInterval=eventBuilder.maxPushInterval;
        majorRange=eventBuilder.majorRange;
        proximityUUID=eventBuilder.proximityUUID;
        LocalNotificationBluetoothMessage=eventBuilder.LocalNotificationBluetoothMessage;
        LocalNotificationSuccessMessage=eventBuilder.LocalNotificationSuccessMessage;
        LocalNotificationLocationMessage=eventBuilder.LocalNotificationLocationMessage;
        LocalNotificationLocationAndBluetoothMessage=eventBuilder.LocalNotificationLocationAndBluetoothMessage;
        minorRange=eventBuilder.minorRange;
    }

    /**
     * Leaves every field null or 0.
     */
    public Events() {
    }

    /**
     * Setters may be called in any order and any number of times, with the last value winning;
     * build() may run repeatedly, each time creating a new Events that shares the same
     * dayWiseSchedules list.
     */
    public static class Builder {
        private int reminderTries;
        private String eventID;
        private String eventName;
        private String eventStartDateTime;
        private String eventEndDateTime;
        private ArrayList<DayWiseSchedule> dayWiseSchedules;
        private Date startDateTime;
        private Date endDateTime;
        private String apiKey;
        private int gzip;
        private int maxBeaconNumPacket;
        private int maxErrorNumPacket;
        private int maxPushInterval;
        private String majorRange;
        public String proximityUUID;
        public int scanPeriod;
        public int waitPeriod;
        public int snoozeInterval;
        public String LocalNotificationBluetoothMessage;
        public String LocalNotificationSuccessMessage;
        public String LocalNotificationLocationMessage;
        public String LocalNotificationLocationAndBluetoothMessage;

        private MinorRange minorRange;


        /**
         * Stored as the raw string, unlike the minor range, which is parsed into numbers.
         */
        public Builder setMajorRange(String majorRange){
            this.majorRange=majorRange;
            return this;
        }
        public Builder setProximityUUID(String proximityUUID){
            this.proximityUUID=proximityUUID;
            return this;
        }
        public Date getStartDateTime() {
            return startDateTime;
        }

        /**
         * Dates are stored as given, with no check that end follows start or that they agree with
         * the string forms.
         */
        public Builder setStartDateTime(Date startDateTime) {
            this.startDateTime=startDateTime;
            return this;
        }

        public Builder setEndDateTime(Date endDateTime) {
            this.endDateTime = endDateTime;
            return this;
        }

        public Builder setEventID(String eventID) {
            this.eventID = eventID;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }
        public Builder setApiKey(String key) {
            this.apiKey = key;
            return this;
        }

        public Builder setEventStartDateTime(String eventStartDateTime) {
            this.eventStartDateTime = eventStartDateTime;
            return this;
        }
        /**
         * Expects "min,max": "100,200" gives MinorRange(100, 200). Text without a comma throws
         * ArrayIndexOutOfBoundsException, a non-numeric or space-padded part such as " 200" throws
         * NumberFormatException, and the order of the two numbers is not checked.
         */
        public Builder setMinMaxMinor(String minMaxMinor){
            // The string is split once per bound and only the first two parts are used, so "1,2,3"
            // gives 1 and 2.
            int minMinor=Integer.parseInt(minMaxMinor.split(",")[0]);
            int maxMinor=Integer.parseInt(minMaxMinor.split(",")[1]);
            this.minorRange=new MinorRange(minMinor,maxMinor);
            return this;
        }

        public Builder setEventEndDateTime(String eventEndDateTime) {
            this.eventEndDateTime = eventEndDateTime;
            return this;
        }

        public Builder setDayWiseSchedule(ArrayList<DayWiseSchedule> dayWiseSchedules) {
            this.dayWiseSchedules = dayWiseSchedules;
            return this;
        }

        public Builder setReminderTries(int reminderTries){
            this.reminderTries=reminderTries;
            return this;
        }
        public Builder setLocalNotificationSuccessMessage(String LocalNotificationSuccessMessage){
            this.LocalNotificationSuccessMessage=LocalNotificationSuccessMessage;
            return this;
        }
        public Builder setLocalNotificationBluetoothMessage(String LocalNotificationBluetoothMessage){
            this.LocalNotificationBluetoothMessage=LocalNotificationBluetoothMessage;
            return this;
        }
        public Builder setLocalNotificationLocationMessage(String LocalNotificationLocationMessage){
            this.LocalNotificationLocationMessage=LocalNotificationLocationMessage;
            return this;
        }
        public Builder setLocalNotificationLocationAndBluetoothMessage(String LocalNotificationLocationAndBluetoothMessage){
            this.LocalNotificationLocationAndBluetoothMessage=LocalNotificationLocationAndBluetoothMessage;
            return this;
        }

        /**
         * Checks nothing, so any setter that was not called leaves its field null or 0 in the
         * result.
         */
        public Events build() {
            return new Events(this);
        }
    }

    /**
     * Static and serializable, so the Builder can create one and it is stored with its Events.
     */
    public static class MinorRange implements Serializable{
        int minMinor;
        int maxMinor;

        public int getMinMinor() {
            return minMinor;
        }

        public void setMinMinor(int minMinor) {
            this.minMinor = minMinor;
        }

        public int getMaxMinor() {
            return maxMinor;
        }

        public void setMaxMinor(int maxMinor) {
            this.maxMinor = maxMinor;
        }

        /**
         * Stores the bounds as given, without checking that min is at most max.
         */
        public MinorRange(int minMinor,int maxMinor){
            this.minMinor=minMinor;
            this.maxMinor=maxMinor;
        }

    }



}
