/*
 * Wraps a beacon ranging callback that hands each non-empty batch of discovered beacons to a
 * shared queue and to the local database. On every callback it also makes sure the consumer
 * thread, the server-send task and the upload timer are running. All of these calls reuse the
 * Context given to the constructor.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;
import com.solvovo.eventanalytics.sdk.BusinessLogic.ConsumerThread;
import com.solvovo.eventanalytics.sdk.BusinessLogic.DiscoveredBeacons;
import com.solvovo.eventanalytics.sdk.BusinessLogic.SendToServerThread;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.modal.BlueToothCheckTimer;
import com.solvovo.eventanalytics.sdk.utils.Constants;

import java.util.List;

public class SolvovoRangingListner {



    private static final String TAG = SolvovoRangingListner.class.getSimpleName();
    Context context;
    /**
     * Kept per listener, so a new consumer thread is created only when this one is null or has
     * ended.
     */
    Thread consumerThread;

    public SolvovoListner getSolvovoRangingListner(){

        return solvovoListner;
    }
    public SolvovoRangingListner(Context context) {

        this.context = context;
    }

    SolvovoListner solvovoListner = new SolvovoListner() {

        @Override
        public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {

            if (beacons.size() > 0) {
                DiscoveredBeacons discoveredBeacons = new DiscoveredBeacons(beacons, System.currentTimeMillis());
                try {
                    // A failed put is only printed, and the batch is still saved to the database
                    // below.
                    Constants.beacon_data_sharedQueue.put(discoveredBeacons);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The welcome notification fires only on the first non-empty batch seen while the
                // messageShown preference is false, because that flag is then stored as true.
                if (!EventPreferenceData.getKeyBooleanValue("messageShown", context) && beacons.size() > 0) {
                    EventPreferenceData.setKeyBooleanValue("messageShown", true, context);
                    BlueToothCheckTimer.triggerWelocmeNotification(context);

                }
                EventAnalyticsClientDB.getInstance(context).saveBeaconData(beacons, System.currentTimeMillis(), context);
            }

            // These start checks run even when the batch is empty.
            if (!ConsumerThread.getInstance(context).isAlive) {
                if (consumerThread == null || !consumerThread.isAlive()) {
                    consumerThread = new Thread(ConsumerThread.getInstance(context));
                    consumerThread.start();
                }

            }
            SendToServerThread.getThreadInstance().startTask(context);

            if (!UploadBeaconsDataTimer.getThreadInstance().isAlive)
                UploadBeaconsDataTimer.getThreadInstance().startTask(context);


        }
    };
}
