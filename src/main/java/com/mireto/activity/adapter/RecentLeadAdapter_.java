package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;

/**
 * Subclass that supplies the context and LeadDB. Instances come only from getInstance_.
 */
public final class RecentLeadAdapter_
    extends RecentLeadAdapter
{

    private Context context_;

    private RecentLeadAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static RecentLeadAdapter_ getInstance_(Context context) {
        return new RecentLeadAdapter_(context);
    }

    private void init_() {
        leadDB = LeadDB_.getInstance_(context_);
        context = context_;
    }

}
