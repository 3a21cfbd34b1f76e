/*
 * Creates a new ForwardLeadDB for each getInstance_ call. init_ fills the preference wrapper,
 * obtains the shared DBHelper through OpenHelperManager and asks it for the ForwardLead DAO. A
 * failure is only logged and leaves the DAO null on a first build; rebind repeats the setup with a
 * new context.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class ForwardLeadDB_ extends ForwardLeadDB {
    private Context context_;

    private DBHelper dBHelper_;

    private ForwardLeadDB_(Context context) {
        this.context_ = context;
        this.init_();
    }

    public static ForwardLeadDB_ getInstance_(Context context) {
        return new ForwardLeadDB_(context);
    }

    private void init_() {
        this.pref = new CPref_(this.context_);
        DBHelper helper = this.dBHelper_ = OpenHelperManager.getHelper(this.context_, DBHelper.class);

        try {
            this.forwardLeadDao = helper.getDao(ForwardLead.class);
        } catch (SQLException sqe) {
            Log.e(ForwardLeadDB_.class.getSimpleName(), "Could not create DAO forwardLeadDao", sqe);
        }
    }

    public void rebind(Context context) {
        this.context_ = context;
        this.init_();
    }
}
