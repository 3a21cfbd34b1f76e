/*
 * Builds a LiteratureDB tied to an Android Context. init_ runs in the constructor and in rebind.
 * It sets the preferences object and fetches the Literature DAO from the helper that ORMLite's
 * OpenHelperManager shares. Each getInstance_ call creates a new object.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.Literature;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class LiteratureDB_ extends LiteratureDB {
    private DBHelper dBHelper_;
    private Context context_;

    private LiteratureDB_(Context context) {
        context_ = context;
        init_();
    }

    public static LiteratureDB_ getInstance_(Context context) {
        return new LiteratureDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // If getDao throws, only a log line records it, and literatureDao keeps its old value.
            this.literatureDao = dBHelper_.getDao(Literature.class);
        } catch (SQLException e) {
            Log.e("LiteratureDB_", "Could not create DAO literatureDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
