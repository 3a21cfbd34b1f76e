/*
 * Creates a new AccountDB for each getInstance_ call. init_ sets both the inherited and the
 * redeclared pref fields, gets the shared DBHelper through OpenHelperManager and asks it for the
 * AccountInfo DAO. rebind runs the same setup again with a new context.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class AccountDB_ extends AccountDB {
    private Context context_;

    private DBHelper dBHelper_;

    private AccountDB_(Context context) {

        this.context_ = context;
        this.init_();

    }

    public static AccountDB_ getInstance_(Context context) {
        return new AccountDB_(context);
    }

    private void init_() {

        // the inherited DB field and the one declared in AccountDB are both set
        ((DB) this).pref = new CPref_(this.context_);
        this.pref = new CPref_(this.context_);
        DBHelper helper = this.dBHelper_ = OpenHelperManager.getHelper(this.context_, DBHelper.class);

        try {
            this.accountDao = helper.getDao(AccountInfo.class);
        } catch (SQLException sqe) {
            // If the DAO cannot be created, the error is only logged and accountDao stays null on
            // a first build.
            Log.e(AccountDB_.class.getSimpleName(), "Could not create DAO accountDao", sqe);
        }

    }

    public void rebind(Context context) {

        this.context_ = context;
        this.init_();

    }
}
