/*
 * Runs the SDK's event pipeline once an app key is accepted. It stores the key, restarts the
 * beacon upload timer when beacon records are stored, enables the two SDK receivers and installs a
 * global uncaught exception handler. It then loads the event either from preferences or from the
 * server, each on its own background thread. The "EventDataConnectionStatus" preference picks the
 * path: when it is true, the saved list is pruned by getSavedEvent; otherwise
 * getEventDataFromServer fetches it. Both paths end in processEventInfo, which records a session,
 * sets that flag and binds the event's alarms. A separate repeating alarm drives periodic sync
 * broadcasts.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.AlarmServiceBinder;
import com.solvovo.eventanalytics.sdk.service.ConnectionServiceRecevier;
import com.solvovo.eventanalytics.sdk.service.DayWiseSchedule;
import com.solvovo.eventanalytics.sdk.service.Events;
import com.solvovo.eventanalytics.sdk.service.UploadBeaconsDataTimer;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.EventValidator;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class EventScheduler extends EventValidator {

    private static final String TAG = "EventScheduler";
    private static EventScheduler instance = null;
    public final static String EVENT_INFO_THREAD = "EventInfoThread";
    public final static String EVENT_INFO_SAVED_DATA_THREAD = "EventInfoSavedThread";
    /**
     * Event being processed; written from the background threads started by LoadInfo and
     * getEventDataFromServer and read by processEventInfo and scheduleEventAlaram.
     */
    protected Events events;
    /**
     * Request code handed to requestPermissions, so the Activity's permission callback sees 255
     * unless it is changed through the setter.
     */
    public int REQEST_CODE = 255;

    /**
     * Matches only lowercase hex groups of 8-4-4-4-12, so an uppercase UUID string does not match.
     */
    private static final String patternValue =
    		"[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";


    /**
     * Request code of the sync PendingIntent; reusing it with FLAG_UPDATE_CURRENT updates the same
     * PendingIntent instead of creating a second one.
     */
    public static final int DAILY_SYNC = 240;
    public String applicationID;
    public Context context;

    /**
     * Result of the latest server fetch; cleared to null at the start of every fetch.
     */
    public EventSource eventSource;

    Intent syncIntent;
    PendingIntent syncPendingIntent;
    AlarmManager syncalaramMager;

    public int getREQEST_CODE() {
        return REQEST_CODE;
    }

    public void setREQEST_CODE(int REQEST_CODE) {
        this.REQEST_CODE = REQEST_CODE;
    }

    protected EventScheduler() {
    }


    public boolean isBlueToothNotifier(Context cntx) {

        return EventPreferenceData.getKeyBooleanValue("BlueToothNotifier", cntx);
    }

    protected void setBlueToothNotifier(boolean flag, Context cntx) {

        EventPreferenceData.setKeyBooleanValue("BlueToothNotifier", flag, cntx);
    }



    /**
     * Lazy singleton, synchronized so concurrent first callers share one instance; the subclass
     * keeps its own separate instance field.
     */
    public static synchronized EventScheduler getInstance() {

        if (instance == null) {
            instance = new EventScheduler();
        }
        return instance;
    }

    /**
     * The Context is cast to Activity only when the permission is missing, so a non-Activity
     * Context then throws ClassCastException.
     */
    public void runtimePermissionModule(Context cntx) {
        if (ActivityCompat.checkSelfPermission(cntx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) cntx), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, getREQEST_CODE());
        }
    }

    //Validates the event key and starts the event data collection
    protected void initialize(String appID, Context cntx, String actCode, String repName) throws ParseException, InvalidKeyException,
            NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        // Stored before validation, so later helpers that read the field use this Context even
        // when the key is rejected.
        context = cntx;

        //Validating the event key
        if (isValidEvent(appID, cntx)) {



            applicationID = getApplicationID();

            EventPreferenceData.setKeyStringValue("eventKey", applicationID, cntx);

            //Nothing more to do without an activation code
            if(TextUtils.isEmpty(actCode))return;

            // Seeds false only when the key is absent, so a value already written, such as the
            // true set by logOut, is kept.
            if(!EventPreferenceData.containsKey("LoginStatus",context)){

                EventPreferenceData.setKeyBooleanValue("LoginStatus",false,context);

            }
            Utils.addNetworkThreadStrictPolicy();
            if(EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()){

                // Stopping the task and clearing isAlive first lets the startTask below run every
                // time records exist, restarting the upload with the current Context.
                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                UploadBeaconsDataTimer.getThreadInstance().isAlive = false;

                if (!UploadBeaconsDataTimer.getThreadInstance().isAlive) {
                    UploadBeaconsDataTimer.getThreadInstance().startTask(cntx);
                }

            }
            // ActionBroadCastReceiver is the target of the sync alarm and of the logout broadcast,
            // so it has to be enabled for those to arrive.
            Utils.enableRecevier(cntx, ConnectionServiceRecevier.class);
            Utils.enableRecevier(cntx, ActionBroadCastReceiver.class);

            //Adding global exception Handler
            Thread.setDefaultUncaughtExceptionHandler(new SolvovoExceptionHandler(cntx));

            // All three checks must pass or no event data is loaded at all.
            if (isServicesDeclared(cntx) && isPermissionExistInManifest(cntx) && isDeviceHasBLEFeature(cntx)) {

                // LoadInfo acts only when data is already collected, and the branch below fetches
                // only when it is not, so at most one of the two loads starts.
                LoadInfo();

                if (Utils.isConnectionAvailable(cntx) && !isEventDataCollected(cntx)) {

                    try {
                        getEventData(cntx);
                    } catch (JSONException e) {
                        Logger.ed(context, e);
                    }

                } else {
                    // Offline with no data, the flag is written false explicitly, so the next
                    // start tries the server again.
                    if (!isEventDataCollected(cntx)) eventDataConnectionFailed(cntx);
                }

            }
        }

        }


        /**
         * The whole string must match, e.g. "123e4567-e89b-12d3-a456-426614174000" returns true; a
         * null argument throws NullPointerException from the matcher.
         */
        public static boolean checkUuidPattern(String stringToCheck){

            if(Pattern.compile(patternValue).matcher(stringToCheck).matches()) {

                return true;
            }else{

                return false;
            }


    }


    /**
     * Repeats the initialize sequence without key validation or the activation-code check: the
     * given appId is stored as is, and the privacy option is seeded as well.
     */
    public void initialiSync(String appId, Context cntx){




            context = cntx;
            applicationID = appId;

            if(!EventPreferenceData.containsKey("LoginStatus",context)){

                EventPreferenceData.setKeyBooleanValue("LoginStatus",false,context);

            }

            if(EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()){

                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                UploadBeaconsDataTimer.getThreadInstance().isAlive = false;

                if (!UploadBeaconsDataTimer.getThreadInstance().isAlive) {
                    UploadBeaconsDataTimer.getThreadInstance().startTask(cntx);
                }

            }

            Utils.addNetworkThreadStrictPolicy();

            Utils.enableRecevier(cntx, ConnectionServiceRecevier.class);
            Utils.enableRecevier(cntx, ActionBroadCastReceiver.class);

            //Adding global exception Handler
            Thread.setDefaultUncaughtExceptionHandler(new SolvovoExceptionHandler(cntx));
            EventPreferenceData.setKeyStringValue("eventKey", applicationID, cntx);

            // Seeds the privacy option only when none is stored, so an existing choice survives
            // repeated syncs.
            if(EventPreferenceData.getKeyStringValue("currentPrivacyOption", cntx) == null){
             EventPreferenceData.setKeyStringValue("currentPrivacyOption", PrivacyOption.getPrivacyOption(null), cntx);
            }

            if (isServicesDeclared(cntx) && isPermissionExistInManifest(cntx) && isDeviceHasBLEFeature(cntx)) {

                LoadInfo();

                if (Utils.isConnectionAvailable(cntx) && !isEventDataCollected(cntx)) {

                    try {
                        getEventData(cntx);
                    } catch (JSONException e) {
                        Logger.ed(context, e);
                    }

                } else {
                    if (!isEventDataCollected(cntx)) eventDataConnectionFailed(cntx);
                }

            }

        }




    /**
     * Sets a repeating inexact broadcast to ActionBroadCastReceiver with "status" = "Sync", first
     * due now and then every interval seconds.
     */
    public void registerDailySyncAlaram(Context cntx){

        int interval = EventPreferenceData.getKeyIntValue("SyncInterval", cntx);

        // A missing or non-positive "SyncInterval" falls back to 900 seconds, giving a period of
        // 900000 ms.
        if(interval<=0){

            interval = 900;

        }

        Calendar calendar = Calendar.getInstance();


        syncIntent = new Intent(cntx,ActionBroadCastReceiver.class);
        syncIntent.putExtra("status", "Sync");
        syncPendingIntent = PendingIntent.getBroadcast(cntx, DAILY_SYNC, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        syncalaramMager = (AlarmManager) cntx.getSystemService(Context.ALARM_SERVICE);

        // interval is multiplied in int arithmetic, so it must stay at or below 2147483 seconds to
        // give a positive period; registering again with the same PendingIntent replaces the
        // earlier alarm.
        syncalaramMager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), interval * 1000, syncPendingIntent);
    }

    /**
     * Prunes the saved event list and returns its first remaining event, or null when none remain.
     */
    public Events getSavedEvent(){

        ArrayList<Events> eventArrayNew;
        ArrayList<Events> eventArray = EventPreferenceData.getEventArray(context);
        // The copy is shallow, so the Events objects are shared with the list read from
        // preferences and their schedule lists are replaced in place.
        eventArrayNew = new ArrayList<Events>(eventArray);
        Iterator<Events> eventIterator = eventArrayNew.iterator();
        ArrayList<DayWiseSchedule> dayWXiseSchedulesNew = null;
        while (eventIterator.hasNext()){

            Events events = eventIterator.next();

            if(events.dayWiseSchedules != null && events.dayWiseSchedules.size()>0){

                dayWXiseSchedulesNew = new ArrayList<DayWiseSchedule>(events.dayWiseSchedules);
                Iterator<DayWiseSchedule> iterator =  dayWXiseSchedulesNew.iterator();

                while(iterator.hasNext()){

                    DayWiseSchedule dayWiseSchedules = iterator.next();

                    // A schedule is removed once its endDateTime has passed, per
                    // EventSource.isTimeExpire.
                    if(EventSource.isTimeExpire(dayWiseSchedules.endDateTime,context)){
                        iterator.remove();

                    }

                }

                events.dayWiseSchedules = dayWXiseSchedulesNew;



            }

            // Drops an event whose end time has passed or whose day schedules have all expired or
            // are missing.
            if(EventSource.isTimeExpire(events.eventEndDateTime,context) || events.dayWiseSchedules == null || events.dayWiseSchedules.size()<=0){

                eventIterator.remove();

            }

        }

        // The pruned list is written back before reading, so expired entries are gone on the next
        // load; e.g. of two events, one ended and one with one of three schedules expired, one
        // event with two schedules is saved and returned.
        EventPreferenceData.setEventArray(eventArrayNew,context);
        return eventArrayNew != null && eventArrayNew.size() > 0 ? EventPreferenceData.getEventArray(context).get(0) : null;

    }

    /**
     * Starts the saved-data path only when the collected flag is set; the field update and
     * processing happen off the calling thread.
     */
    private void LoadInfo() {

        if (isEventDataCollected(context)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        events = getSavedEvent();
                        if (events != null) processEventInfo();
                    } catch (ParseException e) {
                        Logger.ed(context, e);
                    }

                }
            }, EVENT_INFO_SAVED_DATA_THREAD).start();
        }

    }

    protected void eventDataConnectionFailed(Context cntx) {

        EventPreferenceData.setKeyBooleanValue("EventDataConnectionStatus", false, cntx);
    }

    /**
     * Set only by processEventInfo, and only for an event with both start and end times.
     */
    protected void eventDataConnectionSuccess(Context cntx) {

        EventPreferenceData.setKeyBooleanValue("EventDataConnectionStatus", true, cntx);
    }

    public boolean isEventDataCollected(Context cntx) {

        return EventPreferenceData.getKeyBooleanValue("EventDataConnectionStatus", cntx);
    }

    //Loads the saved event data or fetches it from the server.
    protected void getEventData(final Context cntx)
            throws JSONException {
        String EventID;
        // Rewrites the stored key from the field, then reads the event ID that the server request
        // needs.
        EventPreferenceData.setKeyStringValue("eventKey", this.applicationID, cntx);

        EventID = EventPreferenceData.getEventID(cntx);

        if (isEventDataCollected(cntx)) {
            LoadInfo();
        } else {
            getEventDataFromServer(EventID);
        }

    }

    /**
     * Needs a non-null event that passes compareEventsDate and has an eventID; otherwise nothing
     * is recorded.
     */
    protected void processEventInfo() throws ParseException {

        if (events != null && compareEventsDate(events) && events.eventID != null) {

            this.setContext(this.context);

            // The session is inserted before the date check, so an event lacking start or end time
            // gets a session but leaves the flag unset and is fetched again on the next start.
            insertEventSession(context);


            if (events.eventStartDateTime != null && events.eventEndDateTime != null) {

                eventDataConnectionSuccess(context);
                // Runs after the flag is set, so a ParseException logged inside still leaves the
                // data marked as collected.
                scheduleEventAlaram();

            }

        }
    }

    public void clearEventAlarams(){

    AlarmServiceBinder.getAlarmBinder(context).unBindEvent();

    }

    protected void scheduleEventAlaram() {
        try {
            AlarmServiceBinder.getAlarmBinder(context).bindEvent(events);
        } catch (ParseException e) {
            Logger.ed(context, e);
        }
    }

    /**
     * synchronized covers only starting the thread, not the fetch it runs; both result fields are
     * cleared first so stale data cannot be processed.
     */
    protected synchronized void getEventDataFromServer(final String EventID) {

        final EventInfo eventInfo = new EventInfo();
        events = null;
        eventSource = null;
        // Activation code, rep name and device-info flag are read on the calling thread and
        // captured for the worker.
        final String activationcode = EventPreferenceData.getKeyStringValue("activationCode", context);
        final String repName = EventPreferenceData.getKeyStringValue("repName", context);
        final String isDeviceInfo = EventPreferenceData.getIsDeviceInfoDelieverd(context);

        //Fetches the event info on a background thread, retrying up to three times
        new Thread(new Runnable() {
            public void run()
            {
                try {

                    eventSource = eventInfo.getEventInfo(applicationID,activationcode,repName,isDeviceInfo,EventID,context);
                    // This shared static counter is only incremented here, so attempts stop once
                    // it reaches 3: counts 1 and 2 retry on a null result, 3 does not, giving
                    // three attempts from zero.
                    Constants.httpConnection_FLAG_Eventinfo +=1;

                    if(eventSource != null && eventSource.upcomingEvent != null) events = eventSource.upcomingEvent;
                    if(eventSource == null && Constants.httpConnection_FLAG_Eventinfo < 3){

                        // Each retry starts a new worker thread and resets events and eventSource
                        // again.
                        getEventDataFromServer(EventID);

                    }
                    // When eventSource is null, events is also null, so the first test stops
                    // before getStatus_Flag is called; processing needs status flag 1.
                    if (events != null && eventSource.getStatus_Flag() == 1) {
                        processEventInfo();
                    }

                } catch (ParseException e) {
                    Logger.ed(context, e);
                }catch (JSONException e) {
                    Logger.ed(context, e);
                }
            }
        }, EVENT_INFO_THREAD).start();


    }
    protected void setContext(Context cntx){

        this.context = cntx;

    }

}
