/*
 * Creates ParamsBuilder instances through getInstance_, filling the inherited pref and context
 * from the given Context; rebind swaps that Context and rebuilds the CPref_ preferences.
 */
package com.mireto.activity.net;

import android.content.Context;

import com.mireto.activity.util.CPref_;

public final class ParamsBuilder_
        extends ParamsBuilder {
    private Context context_;

    private ParamsBuilder_(Context context) {
        context_ = context;
        init_();
    }

    public static ParamsBuilder_ getInstance_(Context context) {
        return new ParamsBuilder_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
