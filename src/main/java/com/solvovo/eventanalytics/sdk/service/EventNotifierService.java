/*
 * Runs as a background Android service that ranges configured beacon regions through the Estimote
 * BeaconManager and keeps the upload and Bluetooth-reminder timers in step with the Bluetooth
 * state. onCreate points shared singletons at this context, builds the manager and regions from
 * preferences, and ranges only when Bluetooth is usable; otherwise it disconnects and may start a
 * check timer. onStartCommand reacts to Bluetooth-state and logout extras and restarts the beacon
 * upload task on each start. onDestroy stops ranging, disconnects and stops the reminder timer.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.core.SolvovoExceptionHandler;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.modal.BlueToothCheckTimer;
import com.solvovo.eventanalytics.sdk.utils.Utils;

public class EventNotifierService extends Service  {

    private static final String TAG = "EventNotifierService";
    private   static final String regionID="RegionId";
    BeaconManager.RangingListener rangingListener;
    private BeaconManager beaconManager;
    /**
     * The casts below assume that BEACON_UPLOAD_TASK yields an UploadBeaconsDataTimer and
     * BLUETOOTH_ALERT_TASK yields a BlueToothCheckTimer.
     */
    private Handler uploadTimer=(new TimerFactory()).getTimer(TimerFactory.BEACON_UPLOAD_TASK);
    private Handler bluetoothCheckTimer =(new TimerFactory()).getTimer(TimerFactory.BLUETOOTH_ALERT_TASK);
    /**
     * Regions loaded from preferences; entries may be null and are skipped wherever ranging starts
     * or stops.
     */
    private Region[] region=null;
    private Context context=null;

    @Override
    public void onCreate() {
        context=this;
        // From here on, uncaught exceptions on threads without their own handler go to
        // SolvovoExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new SolvovoExceptionHandler(EventNotifierService.this));
        Utils.addNetworkThreadStrictPolicy();
        assignContext();
        initBeaconManager();
        // Built before ranging starts because startMonitoring installs it on the manager;
        // startMonitoring also rebuilds it if it is null.
        rangingListener=new SolvovoRangingListner(context).getSolvovoRangingListner();
        initRegion();
        // Ranges only when permissions and service, Bluetooth hardware and an enabled adapter are
        // all present.
        if(beaconManager.checkPermissionsAndService()&&beaconManager.hasBluetooth() && beaconManager.isBluetoothEnabled()){
            startMonitoring();
        }
        // From API 23 the stop condition also covers location services being off; older versions
        // check Bluetooth alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!beaconManager.isBluetoothEnabled()
                    || !BlueToothCheckTimer.isLocationServiceEnabled(context)) {
                stopMonitoring();
            }
        } else{
            if (!beaconManager.isBluetoothEnabled() ) {
                stopMonitoring();
            }
        }
        super.onCreate();
    }

    private void startMonitoring() {
        // When location services are off the adapter is switched on directly, and if enable()
        // reports failure the reminder timer and alert service are stopped.
        if (!BlueToothCheckTimer.isLocationServiceEnabled(context)) {
            // Enabling Bluetooth
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean isEnabled = mBluetoothAdapter.enable();
            if (!isEnabled) {
                stopBluetoothAlertTimerTask();
            }
        }
        if(rangingListener==null){
            rangingListener=new SolvovoRangingListner(context).getSolvovoRangingListner();
        }
        beaconManager.setRangingListener(rangingListener);
        // connect is asynchronous and ranging may only start once onServiceReady fires, which is
        // why it happens inside the callback.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // If preferences yielded no regions, the manager stays connected without ranging
                // anything.
                if (region==null){
                    return;
                }
                try {
                    for (int region_ind=0;region_ind<region.length;region_ind++){
                        if(region[region_ind]!=null) {
                            beaconManager.startRanging(region[region_ind]);
                        }
                    }
                } catch (RemoteException e) {
                    Logger.ed(context,e);
                }
            }
        });
    }
    /**
     * Each call connects again and ranges just the given region once ready, independent of the
     * stored region array.
     */
    public void startRangingForRegion(final Region region){
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    beaconManager.startRanging(region);
                } catch (RemoteException e) {
                   Logger.ed(context,e);
                }
            }
        });
    }
    public void stopRangingForRegion(final Region region){
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    beaconManager.stopRanging(region);
                } catch (RemoteException e) {
                    Logger.ed(context,e);
                }
            }
        });
    }

    /**
     * Fills a context only where it is still null, so contexts already set on EventServiceManager
     * and EventScheduler are kept, then enables the connection receiver component.
     */
    private void assignContext() {
        if(context==null){
            context=this;
        }
        if(EventServiceManager.getInstance().context==null){
            EventServiceManager.getInstance().context=this;
        }
        if(EventScheduler.getInstance().context==null){
            EventScheduler.getInstance().context=this;
        }
        Utils.enableRecevier(context,ConnectionServiceRecevier.class);
    }

    private void initBeaconManager() {
        beaconManager = new BeaconManager(this);
        // Scan and wait periods come from preferences; initRegion applies them a second time only
        // when both are positive.
        beaconManager.setForegroundScanPeriod(EventPreferenceData.getScanPeriod(this), EventPreferenceData.getScanWaitPeriod(this));
    }

    public String getProximityUUID(){
        return EventPreferenceData.getKeyStringValue("ProximityUUID", this);
    }

    private void initRegion(){
        region=EventPreferenceData.getRegions(this);
        if (EventPreferenceData.getScanPeriod(this)>0 && EventPreferenceData.getScanWaitPeriod(this)>0){
            beaconManager.setForegroundScanPeriod(EventPreferenceData.getScanPeriod(this),EventPreferenceData.getScanWaitPeriod(this));
        }
    }

    private void startBlueToothCheckTimerTask() {
        if (bluetoothCheckTimer != null) {
            ((BlueToothCheckTimer)bluetoothCheckTimer).startTask(context);
        }
    }

    private void stopBluetoothAlertTimerTask() {
        if (bluetoothCheckTimer != null) {
            stopBlueToothAlertService();
            ((BlueToothCheckTimer)bluetoothCheckTimer).stopTask();
        }
    }

    private void startUploadTimerTask() {
        if (uploadTimer != null && Utils.isConnectionAvailable(context)){
            ((UploadBeaconsDataTimer)uploadTimer).startTask(this);
        }
    }

    private void stopBlueToothAlertService(){
        if (Utils.isServiceRunning(BluetoothReminderAlertService.class,context)) {
            Intent bluetoothReminderAlert = new Intent();
            bluetoothReminderAlert.setClass(context, BluetoothReminderAlertService.class);
            stopService(bluetoothReminderAlert);
        }
    }

    private void stopUploadTimerTask() {
        if (uploadTimer != null)
            ((UploadBeaconsDataTimer)uploadTimer).stopTask();
    }

    public void startRegionsMonitoring() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context=this;
        assignContext();
        // A null intent arrives when the system recreates this sticky service after killing it;
        // then only the unconditional upload restart below runs.
        if (intent!=null){
            if(intent.hasExtra(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // The extra holds a BluetoothAdapter state. A missing value defaults to STATE_OFF
                // and counts as off.
                if(intent.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED,BluetoothAdapter.STATE_OFF)==BluetoothAdapter.STATE_OFF){
                    // Bluetooth off: stop ranging every region and disconnect, then stopMonitoring
                    // may start the Bluetooth check timer.
                    stopBeaconManager();
                    stopMonitoring();
                }else if(intent.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED,BluetoothAdapter.STATE_OFF)==BluetoothAdapter.STATE_ON){
                    // Bluetooth on: restart ranging and reset the upload timer's alive flag; the
                    // restart further down starts the upload again.
                    startMonitoring();
                    UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                    UploadBeaconsDataTimer.getThreadInstance().isAlive=false;
                }
            }

            // Logout points the singletons at this context, clears scheduled event alarms and
            // requests a stop; stopSelf only requests it, so the code below still runs for this
            // call.
            if(intent.hasExtra("status") && intent.getStringExtra("status").equals("logout")){
                EventScheduler.getInstance().context=context;
                AlarmServiceBinder.getInstance().context=context;
                EventServiceManager.getInstance().context=context;
                EventScheduler.getInstance().clearEventAlarams();
                stopSelf();
            }
            if (EventAnalyticsClientDB.getInstance(context).hasBeaconRecords()) {
                // Forcing a stop and clearing isAlive first makes the isAlive test that follows
                // pass, so startTask restarts the upload from scratch.
                UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
                UploadBeaconsDataTimer.getThreadInstance().isAlive=false;
                if (!UploadBeaconsDataTimer.getThreadInstance().isAlive)
                    UploadBeaconsDataTimer.getThreadInstance().startTask(context);
            }
        }

            // Runs for every start request, a null intent included, so each start of the service
            // restarts the upload task.
            UploadBeaconsDataTimer.getThreadInstance().forcelystopTask();
            UploadBeaconsDataTimer.getThreadInstance().isAlive=false;
            if (!UploadBeaconsDataTimer.getThreadInstance().isAlive)
                UploadBeaconsDataTimer.getThreadInstance().startTask(context);


        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        stopBeaconManager();
        stopBluetoothAlertTimerTask();
        super.onDestroy();
    }
    private void stopBeaconManager(){
        // Skipped when there is no manager or no region array; otherwise each non-null region
        // stops ranging before the disconnect.
        if (beaconManager != null && region!=null) {
            try {
                for (int region_ind=0;region_ind<region.length;region_ind++){
                    if (region[region_ind]!=null) {
                        beaconManager.stopRanging(region[region_ind]);
                    }
                }
            } catch (RemoteException e) {
                Logger.ed(context,e);
            }
            beaconManager.disconnect();

        }
    }
    private void stopMonitoring(){
        // Unlike stopBeaconManager, this only disconnects and does not stop ranging region by
        // region.
        beaconManager.disconnect();
        // The check timer starts only if the Bluetooth notifier is on, the reminder value stored
        // under StartTime plus StopTime is above 0, and the alert service is not already running;
        // e.g. StartTime "S" and StopTime "E" give the key "SE", built the same way as
        // DayWiseSchedule.getUniqueDay.
        if (EventServiceManager.getInstance().isBlueToothNotifier(this) && EventPreferenceData.getReminderUniqueKeyValue((EventPreferenceData.getKeyStringValue("StartTime", context)+EventPreferenceData.getKeyStringValue("StopTime", context)),context)>0 && !Utils.isServiceRunning(BluetoothReminderAlertService.class,context)) {
            startBlueToothCheckTimerTask();
        }
    }
}
