/*
 * Routes system and SDK broadcasts to the SDK's services and schedulers. Time changes reset alarms
 * and the daily sync alarm. A STATUS extra runs a sync or starts or stops EventNotifierService,
 * and the logout and stop-thread actions start the logout status or stop the upload timer.
 * Bluetooth and location changes forward an on or off state to EventNotifierService and dismiss
 * the reminder service. Boot restarts beacon uploads and rebinds event alarms. Several branches
 * reuse the shared field i, so extras added by one branch are still on it when a later branch
 * starts the service.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.solvovo.eventanalytics.sdk.core.ActivationInfoScheduler;
import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.modal.BlueToothCheckTimer;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.text.ParseException;
import java.util.Date;

public class ActionBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = ActionBroadCastReceiver.class
            .getSimpleName();
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String LOGOUT = "logout";
    public static final String SYNC = "Sync";
    public static final String STATUS = "status";
    public static final String LG_STATUS = "logoutp";
    /**
     * Shared intent, reused by several branches and helpers; extras added to it remain for later
     * startService calls made with it.
     */
    Intent i = new Intent();
    public static final String ACTION_LOGOUT = "event.action.logout";
    public static final String ACTION_STOP_THREAD = "event.action.stop.thread";

    @Override
    public void onReceive(Context context, Intent intent) {
        String host = "";
        if (EventPreferenceData.containsKey("keyHost", context) && EventPreferenceData.getKeyStringValue("keyHost", context)
                != null) {
            host = EventPreferenceData.getKeyStringValue("keyHost",
                    context);
        }
        String action = intent.getAction();

        // Cancels the pending alarm and re-registers the daily sync alarm whenever the clock
        // changes. TIME_TICK reaches only receivers registered at runtime.
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIME_TICK.equals(action)) {
            AlarmServiceBinder.getAlarmBinder(context).CancelAlaramWhenTimeBeforeTick(context);
            EventServiceManager.getInstance().registerDailySyncAlaram(context);
        }
        // SYNC runs only while the SyncFlag preference is true. It syncs activation info, marks
        // the data connection as false, and then starts the event sync for the stored eventKey.
        if (intent.hasExtra(STATUS)) {
            if (EventPreferenceData.getKeyBooleanValue("SyncFlag",
                    context) && intent.getStringExtra(STATUS).equals(SYNC)) {
                try {
                    ActivationInfoScheduler.getInstance().initializeSyncForActivationInfo(context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventPreferenceData.setKeyBooleanValue(
                        "EventDataConnectionStatus", false, context);
                EventScheduler.getInstance().initialiSync(EventPreferenceData
                        .getKeyStringValue("eventKey", context), context);
            }
            // START requires isExhibitorLogin, which is true when LoginStatus is false, and an
            // expire flag of 0.
            if (intent.getStringExtra(STATUS).equals(START)
                    && isExhibitorLogin(context)
                    && EventPreferenceData.getExpireFlag(context) == 0) {
                i.setClass(context, EventNotifierService.class);
                context.startService(i);
            } else if (intent.getStringExtra(STATUS).equals(STOP)) {
                i.setClass(context, EventNotifierService.class);
                context.stopService(i);
                EventServiceManager.getInstance().context = context;
                EventScheduler.getInstance().context = context;
                AlarmServiceBinder.getInstance().context = context;
                AlarmServiceBinder.getAlarmBinder(context).setconText(context);
                AlarmServiceBinder.getAlarmBinder(context).unBindEvent();
                if (intent.hasExtra(LG_STATUS)&& intent.getStringExtra(LG_STATUS).equals("lg")) {
                    EventPreferenceData.setKeyBooleanValue(
                            "EventDataConnectionStatus", false, context);
                }
            }
        }
        // Starts the notifier service with the LOGOUT status.
        if (ACTION_LOGOUT.equals(action)) {
            // An intent of its own, so the logout status does not stay on the shared one.
            Intent i = new Intent();
            i.putExtra(STATUS, LOGOUT);
            i.setClass(context, EventNotifierService.class);
            context.startService(i);
        }
        if (ACTION_STOP_THREAD.equals(action)) {
            UploadBeaconsDataTimer.getThreadInstance().stopTask();
        }
        // Handled only once the IsEventLocked key exists, whatever its value.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && EventPreferenceData.containsKey("IsEventLocked", context)) {
            AlarmServiceBinder.getAlarmBinder(context).CancelAlaramWhenTimeBeforeTick(context);
            onBlueToothStateChange(intent, action, context);
        }
        // This extra key is the same string as BluetoothAdapter.ACTION_STATE_CHANGED. Turning
        // location off therefore reaches the running notifier service as a Bluetooth STATE_OFF.
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && EventPreferenceData.containsKey("IsEventLocked", context)) {
            AlarmServiceBinder.getAlarmBinder(context).CancelAlaramWhenTimeBeforeTick(context);
            if (!BlueToothCheckTimer.isLocationServiceEnabled(context) && Utils.isServiceRunning(EventNotifierService.class, context)) {
                i.putExtra("android.bluetooth.adapter.action.STATE_CHANGED", BluetoothAdapter.STATE_OFF);
                i.setClass(context, EventNotifierService.class);
                context.startService(i);
            }
        }
        // Same steps as afterBootCompleted: restart the upload timer when beacon records remain,
        // and rebind event alarms when IsEventLocked is true.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            AlarmServiceBinder.getAlarmBinder(context).CancelAlaramWhenTimeBeforeTick(context);
            if (EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()) {
                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                UploadBeaconsDataTimer.getThreadInstance().isAlive = false;
                if (!UploadBeaconsDataTimer.getThreadInstance().isAlive)
                    UploadBeaconsDataTimer.getThreadInstance().startTask(context);
            }
            if (EventPreferenceData.containsKey("IsEventLocked", context) && EventPreferenceData.getKeyBooleanValue("IsEventLocked", context)) {
                try {
                    AlarmServiceBinder.getAlarmBinder(context).setconText(context);
                    AlarmServiceBinder.getAlarmBinder(context).bindEventViaBroadCast();
                } catch (ParseException e) {
                    Logger.ed(context, e);
                }
            }
        }
    }

    /**
     * Returns true when there is no recorded activation-info sync, or when at least the minimum
     * interval in minutes has passed. For example, with an interval of 15 and a last sync 20
     * minutes ago, 20 ≥ 15 gives true.
     */
    public boolean isSyncNeededForActivationInfo(Context context) {
        if (EventPreferenceData.getLastSyncDateForActivationInfo(context) == null)
            return true;
        int InituploadSyncInterval_rightNow = EventPreferenceData
                .getMinSyncInterval(context);
        Date currentSyncTime = null;
        Date lastSyncTime = null;
        try {
            currentSyncTime = Utils
                    .stringToDate(SyncService.getUTCtime());
        } catch (ParseException e) {
            Logger.ed(context, e);
        }
        try {
            lastSyncTime = Utils.stringToDate(EventPreferenceData
                    .getLastSyncDateForActivationInfo(context));
        } catch (ParseException e) {
            Logger.ed(context, e);
        }
        int sync_interval = Utils
                .minDifference(currentSyncTime, lastSyncTime);
        if (sync_interval >= InituploadSyncInterval_rightNow)
            return true;
        return false;

    }

    /**
     * Same check as isSyncNeededForActivationInfo, but against the last event sync, with the
     * threshold lowered by 2. For example, an interval of 15 gives 13, so 13 minutes since the
     * last sync already returns true.
     */
    public boolean isSyncNeeded(Context context) {
        if (EventPreferenceData.getLastSyncDate(context) == null)
            return true;
        int InituploadSyncInterval_rightNow = EventPreferenceData.getMinSyncInterval(context) - 2;
        Date currentSyncTime = null;
        Date lastSyncTime = null;
        try {
            currentSyncTime = Utils.stringToDate(
                    SyncService.getUTCtime());
        } catch (ParseException e) {
            Logger.ed(context, e);
        }
        try {
            lastSyncTime = Utils.stringToDate(EventPreferenceData
                    .getLastSyncDate(context));
        } catch (ParseException e) {
            Logger.ed(context, e);
        }
        int sync_interval = Utils.minDifference(currentSyncTime, lastSyncTime);
        if (sync_interval >= InituploadSyncInterval_rightNow)
            return true;
        return false;

    }

    /**
     * Returns the negation of the LoginStatus preference, so it is true when LoginStatus is false
     * or not true.
     */
    public static boolean isExhibitorLogin(Context context) {
        boolean flagExhibitor = false;
        flagExhibitor = EventPreferenceData.getKeyBooleanValue(
                "LoginStatus", context);
        return flagExhibitor ? false : true;
    }

    /**
     * Mirrors the boot branch of onReceive.
     */
    public void afterBootCompleted(Context context) {
        if (EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()) {
            UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
            UploadBeaconsDataTimer.getThreadInstance().isAlive = false;
            if (!UploadBeaconsDataTimer.getThreadInstance().isAlive)
                UploadBeaconsDataTimer.getThreadInstance().startTask(context);
        }
        if (EventPreferenceData.containsKey("IsEventLocked", context) && EventPreferenceData.getKeyBooleanValue("IsEventLocked", context)) {
            try {
                AlarmServiceBinder.getAlarmBinder(context).setconText(context);
                AlarmServiceBinder.getAlarmBinder(context).bindEventViaBroadCast();
            } catch (ParseException e) {
                Logger.ed(context, e);
            }
        }
    }

    /**
     * True only when IsEventLocked is true, StartTime is stored, and Utils.compare of now against
     * StartTime returns 1 or 0. A StartTime that fails to parse returns false.
     */
    private boolean isTimeReachedToTrigger(Context context) {
        boolean shoudProcess = false;
        if (EventPreferenceData.containsKey("IsEventLocked", context) && EventPreferenceData.getKeyBooleanValue("IsEventLocked", context)) {
            if (EventPreferenceData.containsKey("StartTime", context)) {
                try {
                    int compareTime = Utils.compare(new Date(System
                            .currentTimeMillis()), Utils
                            .stringToDate(EventPreferenceData
                                    .getKeyStringValue("StartTime",
                                            context)));

                    if ((compareTime == 1) || (compareTime == 0))
                        shoudProcess = true;
                } catch (ParseException e) {
                    e.printStackTrace();
                    Logger.ed(context, e);
                }
            }
        }
        return shoudProcess;
    }

    /**
     * Stops the reminder alert service with a fresh intent, leaving the shared field untouched.
     */
    public void dismissAlertIcon(Context context) {
        Intent i = new Intent();
        i.setClass(context, BluetoothReminderAlertService.class);
        context.stopService(i);
    }

    /**
     * Considers only the GPS provider. When it is on, the notifier gets STATE_ON if the start time
     * is reached and the login check passes; when it is off, a running notifier gets STATE_OFF.
     */
    private void onLocationServiceChange(Intent intent, String action, Context context) {
        if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
             if (isGPSEnabled) {
                if (isTimeReachedToTrigger(context) && isExhibitorLogin(context)) {
                    i.putExtra(
                            BluetoothAdapter.ACTION_STATE_CHANGED,
                            BluetoothAdapter.STATE_ON);
                    i.setClass(context, EventNotifierService.class);
                    context.startService(i);
                }
            } else {
                 if (Utils.isServiceRunning(EventNotifierService.class, context)) {
                    i.putExtra(
                            BluetoothAdapter.ACTION_STATE_CHANGED,
                            BluetoothAdapter.STATE_OFF);
                    i.setClass(context, EventNotifierService.class);
                    context.startService(i);
                }
            }
        }
    }

    /**
     * Only STATE_ON and STATE_OFF act; transitional states and the default are ignored.
     */
    public void onBlueToothStateChange(Intent intent, String action, Context context) {
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields ERROR, which matches no case.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    if (BlueToothCheckTimer.isLocationServiceEnabled(context)) {
                        dismissAlertIcon(context);
                    }
                    // Stops the same service again under the same location condition, but only
                    // when it is found running.
                    if (Utils.isServiceRunning(BluetoothReminderAlertService.class, context) && BlueToothCheckTimer.isLocationServiceEnabled(context)) {
                        // This local intent shadows the field only inside this block; the
                        // startService below uses the shared field.
                        Intent i = new Intent();
                        i.setClass(context, BluetoothReminderAlertService.class);
                        context.stopService(i);
                    }
                    if (isTimeReachedToTrigger(context) && isExhibitorLogin(context)) {

                        i.putExtra(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_ON);
                        i.setClass(context, EventNotifierService.class);
                        context.startService(i);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // STATE_OFF is sent only to a notifier service that is already running, so
                    // Bluetooth turning off never starts it.
                    if (Utils.isServiceRunning(EventNotifierService.class, context)) {
                        i.putExtra(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF);
                        i.setClass(context, EventNotifierService.class);
                        context.startService(i);
                    }
                    break;
            }
        }
    }
}
