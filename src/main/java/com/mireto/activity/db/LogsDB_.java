/*
 * Builds a LogsDB tied to an Android Context. init_ runs on construction and on rebind, setting
 * the preferences object and fetching the Logs DAO from the ORMLite helper that OpenHelperManager
 * shares. getInstance_ returns a new object each time.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.Logs;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class LogsDB_ extends LogsDB {
    private DBHelper dBHelper_;
    private Context context_;

    private LogsDB_(Context context) {
        context_ = context;
        init_();
    }

    public static LogsDB_ getInstance_(Context context) {
        return new LogsDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            this.logsDao = dBHelper_.getDao(Logs.class);
        } catch (SQLException e) {
            Log.e("LogsDB_", "Could not create DAO logsDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
