package com.solvovo.eventanalytics.sdk.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.BluetoothReminderAlertService;
import com.solvovo.eventanalytics.sdk.service.ConnectionServiceRecevier;
import com.solvovo.eventanalytics.sdk.service.EventNotifierService;
import com.solvovo.eventanalytics.sdk.service.Events;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

/**
 * Checks the SDK makes before it starts on an event: the event key, the app's manifest and the
 * device. Its fields are its own; the subclasses' context and applicationID do not reach them.
 */
public class EventValidator {

    private String validApplicationID;
    private Events sessionEvent;

    /**
     * The SDK's secret-key check: the event key the activation left must be the secret key the app
     * ships with the SDK in assets/eventsdkproject.properties, in the lowercase UUID form of
     * application IDs. Without that file no key passes.
     */
    protected boolean isValidEvent(String appID, Context cntx) {
        String secretKey = EventServiceManager.getInstance().getSecretKey();
        if (secretKey == null || !secretKey.equals(appID) || !EventScheduler.checkUuidPattern(appID)) {
            return false;
        }
        validApplicationID = appID;
        EventPreferenceData.setKeyStringValue(EventPreferenceData.KEY_EVENT_SECRET_KEY, secretKey, cntx);
        return true;
    }

    /**
     * The application ID isValidEvent last accepted.
     */
    protected String getApplicationID() {
        return validApplicationID;
    }

    /**
     * True when the manifest declares the SDK's services and receivers.
     */
    protected boolean isServicesDeclared(Context cntx) {
        PackageManager packageManager = cntx.getPackageManager();
        try {
            packageManager.getServiceInfo(new ComponentName(cntx, EventNotifierService.class), 0);
            packageManager.getServiceInfo(new ComponentName(cntx, BluetoothReminderAlertService.class), 0);
            packageManager.getReceiverInfo(new ComponentName(cntx, ActionBroadCastReceiver.class), 0);
            packageManager.getReceiverInfo(new ComponentName(cntx, ConnectionServiceRecevier.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.ed(cntx, e);
            return false;
        }
    }

    /**
     * True when the manifest asks for the permissions scanning and uploading need.
     */
    protected boolean isPermissionExistInManifest(Context cntx) {
        try {
            String[] requested = cntx.getPackageManager().getPackageInfo(cntx.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).containsAll(Arrays.asList(
                    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.ed(cntx, e);
            return false;
        }
    }

    protected boolean isDeviceHasBLEFeature(Context cntx) {
        return cntx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when the event ends after now and after its start; it then becomes the event whose
     * session insertEventSession opens.
     */
    protected boolean compareEventsDate(Events events) throws ParseException {
        Date end = Utils.stringToDate(events.eventEndDateTime);
        if (Utils.compare(end, new Date()) != 1
                || Utils.compare(end, Utils.stringToDate(events.eventStartDateTime)) != 1) {
            return false;
        }
        sessionEvent = events;
        return true;
    }

    /**
     * Stores the session of the event compareEventsDate accepted: the event ID beacon data and
     * error logs are kept under, and the event's URL and key they are sent with.
     */
    protected void insertEventSession(Context cntx) {
        String eventID = sessionEvent.eventID;
        EventPreferenceData.setKeyStringValue(EventPreferenceData.KEY_EVENTID, eventID, cntx);
        EventPreferenceData.setEventUrl(EventPreferenceData.url_EventID + "(" + eventID + ")",
                Constants.getEventURL(eventID), cntx);
        EventPreferenceData.setEventApiKey(EventPreferenceData.apiKey_EventID + "(" + eventID + ")",
                sessionEvent.apiKey, cntx);
        EventPreferenceData.setKeyBooleanValue(EventPreferenceData.KEY_IS_EVENT_INFO_LOCKED, true, cntx);
    }
}
