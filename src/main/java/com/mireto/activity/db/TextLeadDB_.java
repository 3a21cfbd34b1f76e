/*
 * Builds a TextLeadDB tied to an Android Context, filling the inherited pref field from CPref_ and
 * textLeadDao from the DBHelper that OpenHelperManager supplies.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.TextLead;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class TextLeadDB_
    extends TextLeadDB
{

    private Context context_;
    private DBHelper dBHelper_;

    private TextLeadDB_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call constructs and initialises a new object; nothing is cached.
     */
    public static TextLeadDB_ getInstance_(Context context) {
        return new TextLeadDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // On SQLException the error is only logged, so textLeadDao keeps its prior value,
            // which is null on first construction.
            textLeadDao = dBHelper_.getDao(TextLead.class);
        } catch (SQLException e) {
            Log.e("TextLeadDB_", "Could not create DAO textLeadDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
