/*
 * Builds a LeadRefreshProcessor bound to a Context. getInstance_ returns a new instance on each
 * call, and init_ fills the preference, params-builder, lead-table and context fields before
 * refresh is called.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class LeadRefreshProcessor_
    extends LeadRefreshProcessor
{

    private Context context_;

    private LeadRefreshProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadRefreshProcessor_ getInstance_(Context context) {
        return new LeadRefreshProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        leadDB = LeadDB_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding replaces the context and rebuilds every dependency from it, so none of them keeps
     * the old context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
