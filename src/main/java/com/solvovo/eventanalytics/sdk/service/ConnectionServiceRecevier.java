/*
 * Reacts to connectivity-change broadcasts and does nothing unless a connection is available. When
 * online, it reruns EventServiceManager.init with the stored activation code and rep name if event
 * data has not been collected and both a secret key and a user ID are stored. It then stops and
 * restarts the beacon upload timer, either when the notifier service is running or when it is not
 * running but beacon records exist.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.utils.Utils;

public class ConnectionServiceRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Every other broadcast action is ignored.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

            boolean connectionAvailable = Utils.isConnectionAvailable(context);
            boolean notifierRunning =  Utils.isServiceRunning(EventNotifierService.class,context);


            if (connectionAvailable) {
                // All three conditions must hold: event data not yet collected, and both
                // "EventSecretKey" and "UserID" present in preferences.
                if (!EventScheduler.getInstance().isEventDataCollected(context) && EventPreferenceData.containsKey("EventSecretKey",context) && EventPreferenceData.containsKey("UserID",context)) {
                    // Each singleton receives this receiver's context only when it has none, so a
                    // context it already holds is kept.
                    if(EventScheduler.getInstance().context == null)
                    {
                        EventScheduler.getInstance().context = context;
                    }

                    if (EventServiceManager.getInstance().context == null)
                        EventServiceManager.getInstance().context = context;

                    final String activationCode = EventPreferenceData.getKeyStringValue("activationCode", context);
                    final String repName = EventPreferenceData.getKeyStringValue("repName", context);
                    // Both values are read from preferences without checks and passed to init
                    // exactly as stored.
                    EventServiceManager.getInstance().init(activationCode, repName, context);
                }
            }


            // Together with the block below, the timer restarts whenever the device is online and
            // either the notifier service is running or beacon records are waiting.
            if (connectionAvailable && !notifierRunning && EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()) {
                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                // Clearing isAlive right after the forced stop lets the check below start a fresh
                // task.
                UploadBeaconsDataTimer.getThreadInstance().isAlive = false;
                if (UploadBeaconsDataTimer.getThreadInstance().isAlive == false)
                    UploadBeaconsDataTimer.getThreadInstance().startTask(context);
            }

            // When the notifier service is running, the restart happens whether or not beacon
            // records exist.
            if (connectionAvailable && notifierRunning) {
                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                UploadBeaconsDataTimer.getThreadInstance().isAlive = false;
                if (UploadBeaconsDataTimer.getThreadInstance().isAlive == false)
                    UploadBeaconsDataTimer.getThreadInstance().startTask(context);
            }
        }


    }
}
