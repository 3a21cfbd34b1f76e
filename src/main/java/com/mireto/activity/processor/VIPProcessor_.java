/*
 * Supplies VIPProcessor's preferences, params builder, VIP database and context from one Context;
 * getInstance_ and rebind both go through init_, so rebinding rebuilds every dependency against
 * the new Context.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.VIPDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

/**
 * Builds preferences, params builder and database from a Context. Each getInstance_ call returns a
 * new processor.
 */
public final class VIPProcessor_
        extends VIPProcessor
{

    private Context context_;

    private VIPProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static VIPProcessor_ getInstance_(Context context) {
        return new VIPProcessor_(context);
    }

    private void init_() {
        // A fresh CPref_ opens the same named preferences file, so it sees the stored email and
        // license.
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        vipDB = VIPDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
