package com.solvovo.eventanalytics.sdk.service;

import android.os.Handler;

import com.solvovo.eventanalytics.sdk.modal.BlueToothCheckTimer;

/**
 * EVENT MANAGER SDK
 * <br/>
 *
 * A Factory class to create timers to achieve functionality like upload data and notify user
 */
public class TimerFactory {
    /**
     * Enum to start timer for alertng user bluetooth needs to be turned
     */
    public final static int BLUETOOTH_ALERT_TASK = 101;
    /**
     * Enum to start timer for beacon upload
     */
    public final static int BEACON_UPLOAD_TASK = 102;

    /**
     *
     * @param task_type accepts  type of task as input
     */
    public Handler getTimer(int task_type) {
        // Each call builds a new BlueToothCheckTimer, while upload requests share one singleton.
        // Any other task_type returns null.
        if (task_type == BLUETOOTH_ALERT_TASK) {
            return new BlueToothCheckTimer();
        }

        if (task_type == BEACON_UPLOAD_TASK) {
            return UploadBeaconsDataTimer.getThreadInstance();
        }

        return null;
    }
}
