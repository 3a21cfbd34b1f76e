/*
 * Builds a QualifierDB tied to an Android Context. Construction and rebind both call init_, which
 * creates the preferences object that deleteAll reads and fetches the Qualifier DAO from ORMLite's
 * shared helper. getInstance_ always creates a new object.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class QualifierDB_ extends QualifierDB {
    private DBHelper dBHelper_;
    private Context context_;

    private QualifierDB_(Context context) {
        context_ = context;
        init_();
    }

    public static QualifierDB_ getInstance_(Context context) {
        return new QualifierDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            this.qualifierDao = dBHelper_.getDao(Qualifier.class);
        } catch (SQLException e) {
            Log.e("QualifierDB_", "Could not create DAO qualifierDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
