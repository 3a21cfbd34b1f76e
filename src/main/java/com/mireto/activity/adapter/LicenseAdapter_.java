package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LicenseDB_;

/**
 * Subclass that supplies the context and LicenseDB. Instances come only from getInstance_.
 */
public final class LicenseAdapter_
    extends LicenseAdapter
{

    private Context context_;

    private LicenseAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LicenseAdapter_ getInstance_(Context context) {
        return new LicenseAdapter_(context);
    }

    private void init_() {
        licenseDB = LicenseDB_.getInstance_(context_);
        context = context_;
    }

}
