/*
 * Builds a LeadDB tied to an Android Context. init_ runs on construction and again on rebind. It
 * creates the preferences object and fetches both the Lead and LeadQualifier DAOs from the ORMLite
 * helper that OpenHelperManager shares. Each getInstance_ call makes a new object.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class LeadDB_ extends LeadDB {
    private DBHelper dBHelper_;
    private Context context_;

    private LeadDB_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadDB_ getInstance_(Context context) {
        return new LeadDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            this.leadDao = dBHelper_.getDao(Lead.class);
        } catch (SQLException e) {
            Log.e("LeadDB_", "Could not create DAO leadDao", e);
        }
        // Each DAO is fetched in its own try, so a failure on leadDao still lets leadQualifierDao
        // be set, and the other way round. A failed field keeps its old value.
        try {
            this.leadQualifierDao = dBHelper_.getDao(LeadQualifier.class);
        } catch (SQLException e) {
            Log.e("LeadDB_", "Could not create DAO leadQualifierDao", e);
        }

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
