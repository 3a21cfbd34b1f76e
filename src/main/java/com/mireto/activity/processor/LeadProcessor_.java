/*
 * Builds a LeadProcessor bound to a Context. getInstance_ returns a new instance on each call, and
 * init_ fills the preference, params-builder, lead-table, printer, logs-table and context fields
 * that process and its helpers use.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.comp.PrintUtil_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LogsDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class LeadProcessor_
    extends LeadProcessor
{

    private Context context_;

    private LeadProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadProcessor_ getInstance_(Context context) {
        return new LeadProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        leadDB = LeadDB_.getInstance_(context_);
        printUtil = PrintUtil_.getInstance_(context_);
        logsDB = LogsDB_.getInstance_(context_);
        context = context_;
    }

    /**
     * Rebinding replaces the context and rebuilds every dependency from it, including the printer
     * and both tables.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
