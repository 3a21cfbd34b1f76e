package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread class for uploading beacons data to server in specific interval
 */
public class UploadBeaconsDataTimer extends Handler {


    /**
     * Wating period for data posting in milliseconds
     */
    private static int UPLOAD_DATA_WAIT_PERIOID = 5000;

    /**
     * Maximum number of beacon records uploaded per request
     */
    private static int MAX_BEACON_DATA_LIMIT = 500;

    private boolean pushDataFlag = true;
    private static UploadBeaconsDataTimer instance;
    public boolean isAlive;
    private final String TAG = UploadBeaconsDataTimer.class.getSimpleName();

    private static int THRESHOLD_DATABASE_LIMIT = 100000;
    private static int THRESHOLD_MAX_UPLOAD = 10000;

    private UploadBeaconsDataTimer() {
        super(Looper.getMainLooper());
    }

    /**
     * Returns instance of UploadBeaconsDataTimer
     */
    public synchronized static UploadBeaconsDataTimer getThreadInstance() {
        if (instance == null) {
            instance = new UploadBeaconsDataTimer();
        }
        return instance;
    }

    /**
     * Stops task
     */
    public void stopTask() {
        removePendingPost();
        isAlive = false;
    }


    /**
     * Force stop task
     */
    public void forcelystopTask() {
        removePendingPost();
        isAlive = true;
    }

    /**
     * uploadTaskRunnable is null until the first startTask, so stopping before that does nothing.
     */
    private void removePendingPost() {
        if (uploadTaskRunnable != null) {
            removeCallbacks(uploadTaskRunnable);
        }
    }

    public enum UploadType {TIME_BASED, RECURRSIVE}

    /**
     * Builds the request headers for the beacon data upload
     */
    public HashMap<String, String> getSubmitRequestHeder(String apikey, String eventId, int type, int num_of_Records) {
        HashMap<String, String> header = new HashMap<>();
        header.put("eventkey", apikey);
        header.put("eventid", eventId);
        // The gzip flag is sent as its decimal string, so 1 becomes "1".
        header.put("isgzipped", String.valueOf(type));
        return header;
    }

    Context context;


    /***
     * Starts the timer which uploads the stored beacon data to the server
     * at the configured interval.
     * @param context
     *
     */
    public void startTask(Context context) {

        if (EventPreferenceData.containsKey("PushIntervalInSeconds", context)) {
            // Stored in seconds and converted to milliseconds, so 30 becomes 30000. These static
            // limits are overwritten on every startTask call and shared by all callers.
            UPLOAD_DATA_WAIT_PERIOID = EventPreferenceData.getKeyIntValue("PushIntervalInSeconds", context) * 1000;
        }

        if (EventPreferenceData.containsKey("AndroidThresholdMaxRecords", context)) {
            THRESHOLD_DATABASE_LIMIT = EventPreferenceData.getKeyIntValue("AndroidThresholdMaxRecords", context);
        }

        if (EventPreferenceData.containsKey("MaxItemsForBeaconDataDuringThreshold", context)) {
            THRESHOLD_MAX_UPLOAD = EventPreferenceData.getKeyIntValue("MaxItemsForBeaconDataDuringThreshold", context);
        }

        if (EventPreferenceData.containsKey("MaxItemsForBeaconData", context)) {
            MAX_BEACON_DATA_LIMIT = EventPreferenceData.getKeyIntValue("MaxItemsForBeaconData", context);
        }
        this.context = context;
        // The runnable is created and first posted only once. Later calls only refresh the limits
        // and the context.
        if (!isAlive) {
            isAlive = true;

            uploadTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    Utils.addNetworkThreadStrictPolicy();

                    final EventAnalyticsClientDB objectDb = EventAnalyticsClientDB.getInstance(context);
                    if (objectDb.hasBeaconRecords()) {
                        if (Utils.isConnectionAvailable(context)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Connectivity is checked again on the worker thread because
                                    // it may have changed since the check on the handler thread.
                                    if (Utils.isConnectionAvailable(context)) {
                                        // pushDataFlag keeps a new upload from starting while a
                                        // previous one is still running. submitData sets it back
                                        // to true on every outcome.
                                        if (pushDataFlag) {
                                            pushDataFlag = false;
                                            UploadData(objectDb, context);

                                        }
                                    }
                                }
                            }).start();

                        }
                    }
                    // Reschedules itself on each tick, whether or not data existed or a connection
                    // was available. The delay is read again here, so a changed interval applies
                    // from the next tick.
                    postDelayed(uploadTaskRunnable, UPLOAD_DATA_WAIT_PERIOID);
                }
            };

            //Start runnable
            postDelayed(uploadTaskRunnable, UPLOAD_DATA_WAIT_PERIOID);
        }
    }

    public Runnable uploadTaskRunnable;


    /***
     * Description: This method will push the stored beacon data from the database to the server in JSON format.
     */
    public synchronized void UploadData(EventAnalyticsClientDB dbHelper, Context mContext) {
        boolean istimeout = false;
        int timeout = 0;
        if (EventPreferenceData.containsKey("TimeOutInterval", mContext)) {
            timeout = EventPreferenceData.getKeyIntValue("TimeOutInterval", mContext);
            // TimeOutInterval is in seconds, so 15 becomes 15000 ms. Zero, a negative value or a
            // missing key means no timeout is applied.
            if (timeout > 0) {
                istimeout = true;
                timeout = timeout * 1000;
            } else{
                istimeout = false;
            }

        }


        // Below the threshold, one batch of MAX_BEACON_DATA_LIMIT is sent. At or above it, batches
        // of THRESHOLD_MAX_UPLOAD repeat until the stored count falls below the threshold, or until
        // an upload flushes nothing, which leaves the rest to the next tick.
        if (dbHelper.getNumberofRecords(mContext) < THRESHOLD_DATABASE_LIMIT) {
            submitData(UploadType.TIME_BASED, dbHelper, istimeout, timeout, MAX_BEACON_DATA_LIMIT, mContext);
        } else {
            long records;
            while ((records = dbHelper.getNumberofRecords(mContext)) >= THRESHOLD_DATABASE_LIMIT) {
                submitData(UploadType.RECURRSIVE, dbHelper, istimeout, timeout, THRESHOLD_MAX_UPLOAD, mContext);
                if (dbHelper.getNumberofRecords(mContext) >= records) break;
            }

        }


    }

    public void submitData(UploadType uploadType, EventAnalyticsClientDB dbHelper, boolean istimeout, int timeout, int NUMBER_OF_RECORD_TO_UPLOAD, Context mContext) {
        int isgzip = EventPreferenceData.getKeyIntValue("GZip", mContext);
        try {
            String data = dbHelper.getBeaconJsonData(String.valueOf(NUMBER_OF_RECORD_TO_UPLOAD));
            HashMap<String, String> header = getSubmitRequestHeder(dbHelper.getApiKey(), dbHelper.getEventID(), isgzip, dbHelper.getIndex());
            String URL = Constants.getBeaconuploadURL(dbHelper.getUrl(), mContext);
            String response = CallService.getResponse(data, URL, istimeout, timeout, header, isgzip);
            // Records up to this index are flushed only when the reply has a msg key and status 1.
            // Any other reply leaves them stored for the next attempt, and every reply lets the
            // next upload start.
            int index = dbHelper.getIndex();
            if (response != null) {
                JSONObject jb = new JSONObject(response);

                if (jb.has("msg")) {
                    int status = jb.getInt("status");
                    if (status == 1)// success
                    {
                        dbHelper.flushBeaconData(index);
                        pushDataFlag = true;
                    } else
                        pushDataFlag = true;
                } else
                    pushDataFlag = true;
            } else {
                pushDataFlag = true;
            }
        } catch (IOException e) {
            pushDataFlag = true;
            Logger.ed(mContext,e);
        } catch (JSONException e) {
            pushDataFlag = true;
            Logger.ed(mContext,e);
        }
    }
}
