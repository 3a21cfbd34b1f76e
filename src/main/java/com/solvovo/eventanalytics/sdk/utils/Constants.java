package com.solvovo.eventanalytics.sdk.utils;

import android.content.Context;

import com.solvovo.eventanalytics.sdk.BusinessLogic.DiscoveredBeacons;
import com.solvovo.eventanalytics.sdk.BusinessLogic.VisitBean;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * State shared by the SDK's threads, and the addresses of its data server.
 */
public class Constants {

    /** Scans handed from the ranging listener to ConsumerThread */
    public static final BlockingQueue<DiscoveredBeacons> beacon_data_sharedQueue = new LinkedBlockingQueue<DiscoveredBeacons>();

    /** Visits handed from ConsumerThread to SendToServerThread */
    public static final BlockingQueue<VisitBean> visit_sharedQueue = new LinkedBlockingQueue<VisitBean>();

    /** Beacon number to the time its visitor was last seen within the virtual radius */
    public static final Map<String, Long> currentVisitors = new ConcurrentHashMap<String, Long>();

    /** Attempts of the activation info and event info requests */
    public static int httpConnection_FLAG = 0;
    public static int httpConnection_FLAG_Eventinfo = 0;

    public enum NotificationType {ICON_BASED, STATUS_BAR}

    /**
     * How Bluetooth and location reminders reach the user. The icon needs an overlay permission the
     * app does not ask for, so reminders go to the status bar.
     */
    public static NotificationType SDK_NOTIFICATION_TYPE = NotificationType.STATUS_BAR;

    /**
     * Each event has its URL on the data host, e.g. ".../events/42": error logs are posted to it,
     * beacon data to its "beacons" and the event info is fetched from its "info".
     */
    public static final String EVENTS_URL = "https://data.example/generic-app/events/";

    public static String getEventURL(String eventID) {
        return EVENTS_URL + eventID;
    }

    public static String getEventInfoURL(String eventID, Context context) {
        return getEventURL(eventID) + "/info";
    }

    public static String getBeaconuploadURL(String eventURL, Context context) {
        return eventURL + "/beacons";
    }

    /**
     * The event's key as its session stored it, or null before the first event info.
     */
    public static String getApiKey(String eventID, Context context) {
        return EventPreferenceData.getEventApiKey(EventPreferenceData.apiKey_EventID + "(" + eventID + ")", context);
    }
}
