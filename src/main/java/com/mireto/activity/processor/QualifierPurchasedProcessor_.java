/*
 * Builds QualifierPurchasedProcessor with preferences and a params builder from a context.
 * getInstance_ makes a new instance on each call, and rebind rebuilds both from a new context.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class QualifierPurchasedProcessor_
        extends QualifierPurchasedProcessor
{

    private Context context_;

    private QualifierPurchasedProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static QualifierPurchasedProcessor_ getInstance_(Context context) {
        return new QualifierPurchasedProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
