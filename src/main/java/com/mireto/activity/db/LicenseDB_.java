/*
 * Builds a LicenseDB tied to an Android Context. Construction and rebind both run init_, which
 * creates the preferences object and takes the License DAO from the ORMLite helper that
 * OpenHelperManager shares, cast to LicenseDao. getInstance_ never reuses an instance.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.db.dao.LicenseDao;
import com.mireto.activity.model.License;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class LicenseDB_ extends LicenseDB {
    private DBHelper dBHelper_;
    private Context context_;

    private LicenseDB_(Context context) {
        context_ = context;
        init_();
    }

    public static LicenseDB_ getInstance_(Context context) {
        return new LicenseDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        // A failed getDao is only logged, which leaves licenseDao at its previous value, null on
        // first setup.
        try {
            this.licenseDao = (LicenseDao) dBHelper_.getDao(License.class);
        } catch (SQLException e) {
            Log.e("LicenseDB_", "Could not create DAO licenseDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
