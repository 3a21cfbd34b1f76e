/*
 * Creates a LeadAdapter for a Context and points its leadFinder at the LeadDB_ instance for that
 * Context, so every search runs against that store. rebind redoes the wiring for a new Context.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;

public final class LeadAdapter_
    extends LeadAdapter
{

    private Context context_;

    private LeadAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadAdapter_ getInstance_(Context context) {
        return new LeadAdapter_(context);
    }

    private void init_() {
        leadFinder = LeadDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
