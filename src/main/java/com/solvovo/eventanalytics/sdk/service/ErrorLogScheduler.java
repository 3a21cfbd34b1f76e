/*
 * Uploads stored error logs one batch at a time from a main-looper Handler singleton.
 * startTaskForErrorDataUpload posts a runnable that spawns a worker thread, and the worker, if
 * online, sends one batch and deletes it on success. It then either stops or reposts the same
 * runnable after a minute while records remain. isThreadAlive keeps a second start from creating a
 * parallel loop, and isResponseReceivedFromServer blocks a second upload while one is in flight.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.modal.ErrorLogData;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogScheduler extends Handler {

    /**
     * Shared by all callers; getThreadInstance is synchronized so concurrent first calls still
     * create only one instance.
     */
    private static ErrorLogScheduler instance;
    private boolean isResponseReceivedFromServer = true;
    /**
     * Set on start and cleared only once the database has no error records left; while it is true,
     * further start calls are ignored.
     */
    private boolean isThreadAlive;
    private Runnable uploadTaskRunnable;


    private ErrorLogScheduler() {
        // Bound to the main looper, so posted runnables run on the UI thread and the network work
        // has to move to a separate thread.
        super(Looper.getMainLooper());
    }

    public synchronized static ErrorLogScheduler getThreadInstance() {
        if (instance == null) {
            instance = new ErrorLogScheduler();
        }
        return instance;
    }


    public void startTaskForErrorDataUpload(final Context context, final EventAnalyticsClientDB objectDb, final String eventID, final String activationCode) {
        if (!isThreadAlive && objectDb.hasErrorLogRecords()) {
            isThreadAlive = true;
            // Kept in a field so later postDelayed retries and removeCallbacks all refer to this
            // same instance.
            uploadTaskRunnable = new Runnable() {
                public void run() {
                    Utils.addNetworkThreadStrictPolicy();
                    startThreadForErrorDataUpload(context, objectDb, eventID, activationCode);
                }
            };
            post(uploadTaskRunnable);
        }
    }

    private void startThreadForErrorDataUpload(final Context context, final EventAnalyticsClientDB objectDb, final String eventID, final String activationCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isConnectionAvailable(context)) {
                    if (isResponseReceivedFromServer) {
                        isResponseReceivedFromServer = false;
                        uploadErrorLogToServer(context, objectDb, eventID, activationCode);
                    }
                } else {
                    // No connection: retry after one minute, as after a failed attempt.
                    postDelayed(uploadTaskRunnable, 60000);
                }
            }
        }).start();

    }


    private void uploadErrorLogToServer(Context context, EventAnalyticsClientDB db, String eventID, String activationCode) {
        ErrorLogData errorData = db.getErrorLogJsonData(context, eventID, activationCode);
        int errorId = errorData.getErrorID();
        String errLog = errorData.getJsonObject().toString();
        try {
            // An errorId above 0 means a batch was returned; otherwise nothing is sent and the
            // tail below decides whether to stop.
            if (errorId > 0) {
                // Key and URL are read from preferences under per-event keys, e.g. event "42"
                // reads "APIKEY_EventID(42)" and "URL_EventID(42)".
                String apiKey = EventPreferenceData.getEventApiKey("APIKEY_EventID(" + eventID + ")", context);
                String url = EventPreferenceData.getEventUrl("URL_EventID(" + eventID + ")", context);
                if (null != url) {
                    String response = CallService.getResponse(errLog, url, true, 30000, getSubmitRequestHeader(apiKey), 0);
                    if (null != response) {
                        int statusCode = -1;
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            statusCode = json.getInt("status");
                            // Records are flushed only on a JSON reply with status 1; any other
                            // status, or a reply without one, leaves the batch to be sent again on
                            // the next pass.
                            if (statusCode == 1) {
                                db.flushErrorLogData(errorId);
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Logger.ed(context, e);
        }

        // Reached whether the send succeeded, failed or threw a caught IOException or
        // JSONException, so the in-flight flag is released here.
        if (!db.hasErrorLogRecords()) {
            isResponseReceivedFromServer = true;
            isThreadAlive = false;
            stopErrorLogThread();
        } else {
            isResponseReceivedFromServer = true;
            // retry the remaining records after one minute
            postDelayed(uploadTaskRunnable, 60000);
        }
    }

    private static HashMap<String, String> getSubmitRequestHeader(String apiKey) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appid", apiKey);
        header.put("content-type", "application/json");
        return header;
    }

    private void stopErrorLogThread() {
        if (uploadTaskRunnable != null) {
            removeCallbacks(uploadTaskRunnable);
        }
    }
}
