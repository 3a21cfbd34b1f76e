/*
 * Builds an XCNotificationsDB for a Context: init_ reads preferences into pref and asks the shared
 * DBHelper for the XCNotifications DAO.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.XCNotifications;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class XCNotificationsDB_
    extends XCNotificationsDB
{

    private Context context_;
    private DBHelper dBHelper_;

    private XCNotificationsDB_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * There is no singleton here; every call constructs and initialises a new object.
     */
    public static XCNotificationsDB_ getInstance_(Context context) {
        return new XCNotificationsDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // If getDao throws SQLException, the error is logged and dao is not reassigned.
            dao = dBHelper_.getDao(XCNotifications.class);
        } catch (SQLException e) {
            Log.e("XCNotificationsDB_", "Could not create DAO dao", e);
        }
    }

    /**
     * Rebinding reruns init_, so pref and dao are rebuilt for the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
