/*
 * Turns a server JSON response into stored SDK settings and a sorted list of upcoming events.
 * eventParser first compares the response's UpdateCounter with the stored one and checks
 * ExpireEventFlag; an expired response stops uploading and scanning instead. Otherwise each known
 * setting key is copied into preferences through linearTrascations, then parseEvents builds Events
 * from EventInfos, each with day schedules from parseDayWiseSchedule, dropping expired or inverted
 * date ranges and sorting by end time. The resulting list is kept in events and its first entry
 * becomes upcomingEvent. The list is then written to preferences, and visit history for every
 * event ID read is deleted from the database.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.DayWiseSchedule;
import com.solvovo.eventanalytics.sdk.service.Events;
import com.solvovo.eventanalytics.sdk.service.Range;
import com.solvovo.eventanalytics.sdk.service.SyncService;
import com.solvovo.eventanalytics.sdk.service.UploadBeaconsDataTimer;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This keeps information about event information fetched from the server.
 * Parsed events are stored in shared preferences, and visit history of the
 * received events is cleared in the database.
 *
 */
public class EventSource implements Serializable {

    /**
     * Fixed serial version; changing it makes instances serialized earlier fail to read back as
     * this class.
     */
    private static final long serialVersionUID = 6959784782862226808L;
    private static final String TAG = "EventSource";

    private int status_Flag = -1;
    private String MSG = "";

    public int getStatus_Flag() {
        return status_Flag;
    }

    public void setStatus_Flag(int status_Flag) {
        this.status_Flag = status_Flag;
    }

    public String getMSG() {
        return MSG;
    }

    public void setMSG(String mSG) {
        MSG = mSG;
    }

    /**
     * Result of the last parse that reached parseEvents; a response without EventInfos leaves the
     * previous list in place.
     */
    public ArrayList<Events> events;
    public ArrayList<Range> ranges;
    /**
     * Set only when the list is non-empty, so an empty result keeps the earlier upcoming event.
     */
    public Events upcomingEvent;

    /**
     * Keys of the server response; linearTrascations stores each value in preferences under the
     * same key.
     */
    public static final String TAG_UPDATE_COUNTER = "UpdateCounter";
    public static final String TAG_ENDDATETIME = "EndDateTime";
    public static final String TAG_AllowDashboard = "AllowDashboard";
    public static final String TAG_EVENT_ID = "EventID";
    public static final String TAG_API_KEY = "ApiKey";
    public static final String TAG_STARTDATETIME = "StartDateTime";
    public static final String TAG_EVENT_SCHEDULE = "EventSchedules";
    public static final String TAG_EVENT_INFOS = "EventInfos";
    public static final String TAG_SCAN_WAIT_PERIOD = "ScanWaitPeriodInMilliSeconds";
    public static final String TAG_BECONDATA_THRESHOLD = "MaxItemsForBeaconDataDuringThreshold";
    public static final String TAG_RSSI_THRESHOLD = "AndroidThresholdRSSI";
    public static final String TAG_SCAN_PERIOD = "ScanPeriodInMilliSeconds";
    public static final String TAG_SNOOZE_INTERVAL = "SnoozeIntervalInSeconds";
    public static final String TAG_MAJOR_RANGE = "MajorRange";
    public static final String TAG_PROXIMITY_UUID = "ProximityUUID";
    public static final String TAG_REMINDER_TRIES = "ReminderTries";
    public static final String TAG_LOCAL_NOTIFICATION_SUCCESS = "LocalNotificationSuccessMessage";
    public static final String TAG_LOCAL_NOTIFICATION_BLUETOOTH = "LocalNotificationBluetoothMessage";
    public static final String TAG_LOCAL_NOTIFICATION_LOCATION = "LocalNotificationLocationMessage";
    public static final String TAG_LOCAL_NOTIFICATION_BLUETOOTH_AND_LOCATION = "LocalNotificationLocationAndBluetoothMessage";
    public static final String TAG_EXPIREEVENTFLAG = "ExpireEventFlag";
    public static final String TAG_WEB_VIEW_URL = "WebViewURL";
    public static final String TAG_MAX_ERROR_DATA = "MaxItemsForError";
    public static final String TAG_MAX_BEACON_DATA = "MaxItemsForBeaconData";
    public static final String TAG_ANDROID_THRESHOLD_MAX = "AndroidThresholdMaxRecords";
    public static final String TAG_MAX_PUSH_INTERVAL = "PushIntervalInSeconds";
    public static final String TAG_GIP = "GZip";
    public static final String TAG_TrilaterationMinRssiThreshold = "TrilaterationMinRssiThreshold";
    public static final String TAG_TrilaterationMaxRssiThreshold = "TrilaterationMaxRssiThreshold";
    public static final String TAG_MeasuredPowerForDistanceFormula = "MeasuredPowerForDistanceFormula";
    public static final String TAG_Gen2ToGen1Coefficient = "Gen2ToGen1Coefficient";
    public static final String TAG_Gen2ToGen1Intercept = "Gen2ToGen1Intercept";
    public static final String TAG_CoefficientForDistanceFormula = "CoefficientForDistanceFormula";
    public static final String TAG_VirtualRadius = "VirtualRadius";
    public static final String TAG_ThresholdPointCountToMarkEntry = "ThresholdPointCountToMarkEntry";
    public static final String TAG_VisitMergableTimeInSec = "VisitMergableTimeInSec";
    public static final String TAG_IsCurrentVisitorAllowed = "IsCurrentVisitorAllowed";
    public static final String TAG_CurrentVisitorExpirationTimeInSec = "CurrentVisitorExpirationTimeInSec";

    /**
     * Copies one value from the response into preferences under the same key, read as the given
     * type; DOUBLE values are stored in their string form, e.g. 1.5 becomes "1.5". A missing key
     * leaves the stored value unchanged, and a value that cannot be read as the type throws
     * JSONException to the caller.
     */
    public void linearTrascations(Context context, JSONObject jsonObject, String tag, VariableType variableType)
            throws JSONException {
        if (jsonObject.has(tag)) {
            if (variableType.equals(VariableType.STRING)) {
                EventPreferenceData.setKeyStringValue(tag, jsonObject.getString(tag), context);
            }
            if (variableType.equals(VariableType.INTEGER)) {
                EventPreferenceData.setKeyIntValue(tag, jsonObject.getInt(tag), context);
            }

            if (variableType.equals(VariableType.DOUBLE)) {
                EventPreferenceData.setKeyStringValue(tag, String.valueOf(jsonObject.getDouble(tag)), context);
            }
        }
    }

    /**
     * A response counts as new only if it carries UpdateCounter and that number differs from the
     * stored one; without the key the result is false, so eventParser ignores the whole response.
     * Example: stored 4 and received 5 gives true; receiving 4 again gives false.
     */
    private boolean isNewEventInfo(Context context, JSONObject jsonObject) throws JSONException {
        boolean isNew = false;
        if (jsonObject.has(TAG_UPDATE_COUNTER)) {
            if (EventPreferenceData.getKeyIntValue(TAG_UPDATE_COUNTER, context) != jsonObject.getInt(TAG_UPDATE_COUNTER)) {
                isNew = true;
            } else {
                isNew = false;
            }
        }
        return isNew;
    }

    /**
     * Returns null when the response is not new or marks expiry, and this object otherwise. A
     * JSONException from any setting ends the method with the settings before it already stored.
     */
    public EventSource eventParser(Context context, JSONObject jsonObject) throws JSONException {
        if (!isNewEventInfo(context, jsonObject)) {
            return null;
        }
        if (isExpireEventFlag(context, jsonObject)) {
            // Expiry path: the upload timer task is stopped and its isAlive flag set, scanning is
            // stopped and SyncFlag cleared. Apart from ExpireEventFlag, nothing from this response
            // is stored, including the counter.
            UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
            UploadBeaconsDataTimer.getThreadInstance().isAlive = true;
            EventPreferenceData.stopScanning(context);
            EventPreferenceData.setKeyBooleanValue("SyncFlag", false, context);
            return null;
        }

        /**
         * Beacon Data function
         */
        linearTrascations(context, jsonObject, TAG_ANDROID_THRESHOLD_MAX, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_BECONDATA_THRESHOLD, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_RSSI_THRESHOLD, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_SCAN_PERIOD, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_SNOOZE_INTERVAL, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_SCAN_WAIT_PERIOD, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_MAX_BEACON_DATA, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_MAX_ERROR_DATA, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_MAX_PUSH_INTERVAL, VariableType.INTEGER);
        // Storing the counter here makes a later response with the same counter fail
        // isNewEventInfo. Because this comes after the expiry check, a repeated expired response
        // passes the newness test again and re-runs the stop steps.
        linearTrascations(context, jsonObject, TAG_UPDATE_COUNTER, VariableType.INTEGER);
        linearTrascations(context, jsonObject, TAG_GIP, VariableType.INTEGER);

        linearTrascations(context, jsonObject, "TrilaterationMinRssiThreshold", VariableType.INTEGER);
        linearTrascations(context, jsonObject, "TrilaterationMaxRssiThreshold", VariableType.INTEGER);

        linearTrascations(context, jsonObject, "MeasuredPowerForDistanceFormula", VariableType.INTEGER);
        // These three values are read as doubles and saved in their string form rather than as
        // numbers.
        linearTrascations(context, jsonObject, "Gen2ToGen1Coefficient", VariableType.DOUBLE);
        linearTrascations(context, jsonObject, "Gen2ToGen1Intercept", VariableType.DOUBLE);
        linearTrascations(context, jsonObject, "CoefficientForDistanceFormula", VariableType.INTEGER);

        linearTrascations(context, jsonObject, "VirtualRadius", VariableType.DOUBLE);
        linearTrascations(context, jsonObject, "ThresholdPointCountToMarkEntry", VariableType.INTEGER);
        linearTrascations(context, jsonObject, "VisitMergableTimeInSec", VariableType.INTEGER);
        linearTrascations(context, jsonObject, "IsCurrentVisitorAllowed", VariableType.INTEGER);
        linearTrascations(context, jsonObject, "CurrentVisitorExpirationTimeInSec", VariableType.INTEGER);

        if (EventPreferenceData.containsKey(TAG_MAX_BEACON_DATA, context)) {
            String.valueOf(EventPreferenceData.getKeyIntValue(TAG_MAX_BEACON_DATA, context));
        } else {
            String.valueOf(500);
        }

        // An event whose dates do not parse is dropped inside parseEvents. A ParseException that
        // still comes out is only logged, so events keeps its earlier value.
        if (jsonObject.has(TAG_EVENT_INFOS)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(TAG_EVENT_INFOS);
                // Besides returning the list, parseEvents deletes visit history and may overwrite
                // the AllowDashboard and WebViewURL preferences.
                events = parseEvents(jsonArray, context);
            } catch (ParseException e) {
                Logger.ed(context, e);
            }
        }
        if (events != null && events.size() > 0) {
            // parseEvents sorts by end time, so index 0 is the event that ends first.
            this.upcomingEvent = events.get(0);
        }
        // Runs even when this response had no EventInfos; in that case the earlier list is written
        // again along with a new sync time.
        saveEventsInSharedPrefence(context);
        return this;
    }

    /**
     * check whether we need to stop service or do something else, based on
     * JsonObject
     *
     * @param context  acitivty context
     * @param jsonObject server response
     * @return true if serive should be stopped
     */
    private boolean isExpireEventFlag(Context context, JSONObject jsonObject) throws JSONException {
        // The flag is stored whatever its value. Only 1 counts as expired, but a response without
        // the key is also treated as expired, which sends eventParser down its stop path.
        if (jsonObject.has(TAG_EXPIREEVENTFLAG)) {
            linearTrascations(context, jsonObject, TAG_EXPIREEVENTFLAG, VariableType.INTEGER);

            if (jsonObject.getInt(TAG_EXPIREEVENTFLAG) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Store all events in shared preferences, together with the last sync
     * time.
     *
     * @param context
     */
    private void saveEventsInSharedPrefence(Context context) {
        // With no parsed list nothing is written, not even the last sync date, which is taken as
        // UTC time from SyncService.
        if (this.events != null) {
            EventPreferenceData.setEventArray(this.events, context);
            EventPreferenceData.setLastSyncDate(SyncService.getUTCtime(), context);
        }
    }

    /**
     * True only when Utils.compare(now, end) returns a value other than -1 and 0. A date string
     * that fails to parse is logged and reported as not expired; parseEvents and
     * parseDayWiseSchedule then parse the same string again, so the bad date still throws there.
     */
    public static boolean isTimeExpire(String enddatetime, Context context) {
        try {
            Date end = null;
            Date c = new Date(System.currentTimeMillis());
            end = Utils.stringToDate(enddatetime);
            if (Utils.compare(c, end) != -1 && Utils.compare(c, end) != 0) {

            } else {
                return false;
            }
        } catch (ParseException e) {
            Logger.ed(context, e);
            return false;
        }

        return true;
    }

    /**
     * Sort all event by its end date here, so that upcoming event will always
     * be first element, so that we can call first element and use that.
     *
     * @param event array of events fetched from server, call it
     *              after deserialization of JSON object fetched from server
     */

    public static void filterEventDateWise(ArrayList<Events> event) {
        // Sorts the given list in place, ascending by endDateTime's compareTo, so the
        // earliest-ending event comes first.
        Collections.sort(event, new Comparator<Events>() {
            @Override
            public int compare(Events lhs, Events rhs) {
                return (lhs.endDateTime).compareTo(rhs.endDateTime);
            }
        });
    }

    /**
     * Sort all Day array by its end date time
     *
     * @param event
     */

    public void filterDaysInEvents(ArrayList<DayWiseSchedule> event) {
        // The same in-place ascending order for day schedules; parseDayWiseSchedule applies it
        // before returning.
        Collections.sort(event, new Comparator<DayWiseSchedule>() {
            @Override
            public int compare(DayWiseSchedule lhs, DayWiseSchedule rhs) {
                return (lhs.endDateTime).compareTo(rhs.endDateTime);
            }
        });
    }

    /**
     * Chooses which JSON getter linearTrascations uses and which preference setter stores the
     * value.
     */
    public enum VariableType {
        INTEGER, STRING, DOUBLE
    }

    /**
     * parsing information about upcomming events from server got array of
     * events to be used as upcoming events. This array would be sorted
     * according date information of event, so that we can directly access the
     * array first element, to check for next upcoming event.
     *
     * @param eventInfosArray raw list of events JSON object
     * @param context         acitivty context
     * @return array of events to be used as upcoming events
     */

    public ArrayList<Events> parseEvents(JSONArray eventInfosArray, Context context) throws ParseException {
        ranges = new ArrayList<Range>();
        ArrayList<Events> eventArray = new ArrayList<Events>();

        // Every EventID that was read is collected, including IDs of expired or rejected events,
        // so their visit history is deleted as well. An entry without an EventID, or whose start
        // or end date does not parse, is skipped; the other events are kept.
        ArrayList<String> eventids = new ArrayList<String>();
        for (int i = 0; i < eventInfosArray.length(); i++) {
            JSONObject eventObject = null;
            try {
                eventObject = eventInfosArray.getJSONObject(i);
                eventids.add(eventObject.getString(TAG_EVENT_ID));
                if (eventObject.has(TAG_AllowDashboard)) {
                    // Written for every entry that has the key, whether or not the event is kept,
                    // so the last such entry in the array decides the stored value.
                    EventPreferenceData.setAllowDashBorad(eventObject.getInt(TAG_AllowDashboard), context);
                }
                // An entry is built only if isTimeExpire is false for its end and
                // Utils.compare(end, start) returns exactly 1. Any other result skips the entry
                // without logging.
                if (!isTimeExpire(eventObject.getString(TAG_ENDDATETIME), context)
                        && (Utils.compare(Utils.stringToDate(eventObject.getString(TAG_ENDDATETIME)),
                        Utils.stringToDate(eventObject.getString(TAG_STARTDATETIME))) == 1)) {

                    // Any failure from here on is logged and skips only this event. This includes
                    // a missing field, an exception from Utils.decrypt, or a bad day date thrown
                    // out of parseDayWiseSchedule.
                    try {
                        JSONArray daysInfo = eventObject.getJSONArray(TAG_EVENT_SCHEDULE);
                        ArrayList<DayWiseSchedule> daysWiseInfo = parseDayWiseSchedule(daysInfo, context);
                        // An event whose schedule has no surviving day is dropped silently.
                        if (daysWiseInfo.size() > 0) {
                            Events event = new Events.Builder()
                                    .setEventID(eventObject.getString(TAG_EVENT_ID))
                                    .setEventStartDateTime(eventObject.getString(TAG_STARTDATETIME))
                                    .setEventEndDateTime(eventObject.getString(TAG_ENDDATETIME))
                                    .setStartDateTime(Utils.stringToDate(eventObject.getString(TAG_STARTDATETIME)))
                                    .setEndDateTime(Utils.stringToDate(eventObject.getString(TAG_ENDDATETIME)))
                                    .setApiKey(Utils.decrypt(eventObject.getString(TAG_API_KEY)))
                                    .setMajorRange(eventObject.getString(TAG_MAJOR_RANGE))
                                    .setProximityUUID(eventObject.getString(TAG_PROXIMITY_UUID))
                                    .setLocalNotificationSuccessMessage(
                                            eventObject.getString(TAG_LOCAL_NOTIFICATION_SUCCESS))
                                    .setLocalNotificationBluetoothMessage(
                                            eventObject.getString(TAG_LOCAL_NOTIFICATION_BLUETOOTH))
                                    .setLocalNotificationLocationMessage(
                                            eventObject.getString(TAG_LOCAL_NOTIFICATION_LOCATION))
                                    .setLocalNotificationLocationAndBluetoothMessage(
                                            eventObject.getString(TAG_LOCAL_NOTIFICATION_BLUETOOTH_AND_LOCATION))
                                    .setDayWiseSchedule(daysWiseInfo).build();
                            eventArray.add(event);
                            // Unlike AllowDashboard, this is written only for kept events; the
                            // last kept event that carries WebViewURL decides the stored value.
                            if (eventObject.has(TAG_WEB_VIEW_URL)) {
                                EventPreferenceData.setKeyStringValue(TAG_WEB_VIEW_URL,
                                        eventObject.getString(TAG_WEB_VIEW_URL), context);
                            }
                        }
                    } catch (Exception e) {
                        Logger.ed(context, e);
                    }
                }
            } catch (JSONException | ParseException e1) {
                Logger.ed(context, e1);
            }

        }
        // Sorting here puts the earliest-ending event at index 0, which eventParser uses as
        // upcomingEvent.
        filterEventDateWise(eventArray);
        if (eventids.size() > 0) {
            EventAnalyticsClientDB.getInstance(context).deleteHistoryForEvent(eventids);
        }
        return eventArray;
    }

    /**
     * Holds a start and end major number parsed from a comma-separated string. As an inner class,
     * it can only be created through an EventSource instance.
     */
    public class MajorRange implements Serializable {
        private static final long serialVersionUID = -2791487697712259164L;
        public int startingMajor;
        public int endingMajor;

        public int getStartingMajor() {
            return startingMajor;
        }

        public void setStartingMajor(int startingMajor) {
            this.startingMajor = startingMajor;
        }

        public int getEndingMajor() {
            return endingMajor;
        }

        public void setEndingMajor(int endingMajor) {
            this.endingMajor = endingMajor;
        }

        public MajorRange() {

        }

        /**
         * Takes the first two comma-separated parts as integers, e.g. "100,200" gives 100 and 200.
         * A null string leaves both at 0. A non-numeric part prints the stack trace and leaves
         * that field and the later one unset, e.g. "5,x" gives 5 and 0.
         */
        public MajorRange(String majorRange) {
            if (majorRange != null) {
                try {
                    this.startingMajor = Integer.parseInt((majorRange.split(","))[0]);
                    this.endingMajor = Integer.parseInt((majorRange.split(","))[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * parse the day-wise schedule of an event. Only days that are not expired
     * and end after they start are kept, sorted by end date time.
     *
     * @param dayWiseSchedule a JSON array that contains details about days in the event
     * @param context         acitivty context
     * @return eventschedule array
     */

    public ArrayList<DayWiseSchedule> parseDayWiseSchedule(JSONArray dayWiseSchedule, Context context)
            throws ParseException {
        ArrayList<DayWiseSchedule> daysWiseInfo = new ArrayList<DayWiseSchedule>();
        for (int i = 0; i < dayWiseSchedule.length(); i++) {
            JSONObject eventSchedule;
            try {
                // A day entry that lacks any field throws JSONException, which is logged and skips
                // that day. A date that fails to parse throws ParseException out of this method
                // instead, which ends the whole schedule.
                eventSchedule = dayWiseSchedule.getJSONObject(i);
                DayWiseSchedule dayInfo = new DayWiseSchedule();
                dayInfo.setStartDateTime(eventSchedule.getString(TAG_STARTDATETIME));
                dayInfo.setEndDateTime(eventSchedule.getString(TAG_ENDDATETIME));
                dayInfo.setReminderTries(eventSchedule.getInt(TAG_REMINDER_TRIES));
                dayInfo.setSnoozInterval(eventSchedule.getInt(TAG_SNOOZE_INTERVAL));
                dayInfo.setDstartDateTime(Utils.stringToDate(eventSchedule.getString(TAG_STARTDATETIME)));
                dayInfo.setDendDateTime(Utils.stringToDate(eventSchedule.getString(TAG_ENDDATETIME)));
                // The same test as for events: a day is kept only when it is not expired and
                // Utils.compare(end, start) returns 1.
                if (!isTimeExpire(eventSchedule.getString(TAG_ENDDATETIME), context)
                        && (Utils.compare(Utils.stringToDate(eventSchedule.getString(TAG_ENDDATETIME)),
                        Utils.stringToDate(eventSchedule.getString(TAG_STARTDATETIME))) == 1)) {
                    daysWiseInfo.add(dayInfo);
                }
            } catch (JSONException e1) {
                Logger.ed(context, e1);
            }
        }
        // Sorted before the event is built, so its schedule starts with the day that ends first.
        filterDaysInEvents(daysWiseInfo);
        return daysWiseInfo;
    }

}
