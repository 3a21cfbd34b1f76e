/*
 * Builds an EmailFollowUpProcessor bound to a Context. getInstance_ returns a new instance on each
 * call, and init_ fills the preference, params-builder, template-table and context fields that
 * download reads.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class EmailFollowUpProcessor_
    extends EmailFollowUpProcessor
{

    private Context context_;

    private EmailFollowUpProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static EmailFollowUpProcessor_ getInstance_(Context context) {
        return new EmailFollowUpProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        emailTemplateDB = EmailTemplateDB_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding replaces the context and rebuilds all dependencies from it, so none of them keeps
     * the old context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
