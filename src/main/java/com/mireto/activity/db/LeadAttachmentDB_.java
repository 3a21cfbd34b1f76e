/*
 * Builds a LeadAttachmentDB tied to an Android Context. The constructor and rebind both run init_,
 * which creates the preferences object and fetches the Attachment DAO from the ORMLite helper that
 * OpenHelperManager shares. getInstance_ returns a new object on every call, not a shared one.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class LeadAttachmentDB_ extends LeadAttachmentDB {
    private DBHelper dBHelper_;
    private Context context_;

    private LeadAttachmentDB_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadAttachmentDB_ getInstance_(Context context) {
        return new LeadAttachmentDB_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // If getDao throws, the error is only logged and leadAttachmentDao keeps its previous
            // value, which is null on first setup.
            this.leadAttachmentDao = dBHelper_.getDao(Attachment.class);
        } catch (SQLException e) {
            Log.e("LeadAttachmentDB_", "Could not create DAO leadAttachmentDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
