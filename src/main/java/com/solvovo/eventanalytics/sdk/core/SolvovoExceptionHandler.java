/*
 * Handles uncaught exceptions by passing each one straight to the handler that was the default at
 * construction.
 */
package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;

public class SolvovoExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultUEH;

    public SolvovoExceptionHandler(Context context) {
        this.context = context;
        // Read when the object is constructed, which is before it can be installed as the default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        defaultUEH.uncaughtException(thread, ex);

    }
}
