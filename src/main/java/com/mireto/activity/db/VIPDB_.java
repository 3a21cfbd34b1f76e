/*
 * Creates a VIPDB bound to a Context, assigning pref from CPref_ and vipDao from the shared
 * DBHelper.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.VIP;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class VIPDB_
    extends VIPDB
{

    private Context context_;
    private DBHelper dBHelper_;

    private VIPDB_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call returns a fresh instance with its own preference and DAO references.
     */
    public static VIPDB_ getInstance_(Context context) {
        return new VIPDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            vipDao = dBHelper_.getDao(VIP.class);
        } catch (SQLException e) {
            Log.e("VIPDB_", "Could not create DAO vipDao", e);
        }
    }

    /**
     * Stores the new Context and reruns init_, so pref and vipDao are rebuilt from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
