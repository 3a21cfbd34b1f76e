/*
 * Creates a new EmailTemplateDB for each getInstance_ call. init_ fills the preference wrapper,
 * obtains the shared DBHelper through OpenHelperManager and asks it for the EmailTemplate DAO. A
 * failure is only logged and leaves the DAO field null on a first build; rebind repeats the setup
 * with a new context.
 */
package com.mireto.activity.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.util.CPref_;

import java.sql.SQLException;

public final class EmailTemplateDB_ extends EmailTemplateDB {
    private Context context_;

    private DBHelper dBHelper_;

    private EmailTemplateDB_(Context context) {
        context_ = context;
        init_();
    }

    public static EmailTemplateDB_ getInstance_(Context context) {
        return new EmailTemplateDB_(context);
    }

    private void init_() {
        this.pref = new CPref_(this.context_);
        DBHelper helper = this.dBHelper_ = OpenHelperManager.getHelper(this.context_, DBHelper.class);

        try {
            this.emailTemplateDao = helper.getDao(EmailTemplate.class);
        } catch (SQLException sqe) {
            Log.e(EmailTemplateDB_.class.getSimpleName(), "Could not create DAO emailTemplateDao", sqe);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
