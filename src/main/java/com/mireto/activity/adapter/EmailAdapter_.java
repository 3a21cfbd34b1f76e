/*
 * Builds an EmailAdapter for a Context, taking its ForwardLeadDB from ForwardLeadDB_ and setting
 * its context field. rebind repeats the same wiring for another Context, and each getInstance_
 * call creates a new adapter.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.ForwardLeadDB_;

public final class EmailAdapter_
    extends EmailAdapter
{

    private Context context_;

    private EmailAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EmailAdapter_ getInstance_(Context context) {
        return new EmailAdapter_(context);
    }

    private void init_() {
        forwardLeadDB = ForwardLeadDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
