/*
 * Builds QualifierProcessor with preferences, a params builder and a qualifier store from a
 * context. getInstance_ returns a new instance on each call, and rebind rebuilds all of them from
 * a new context.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class QualifierProcessor_
    extends QualifierProcessor
{

    private Context context_;

    private QualifierProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static QualifierProcessor_ getInstance_(Context context) {
        return new QualifierProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        qualifierDB = QualifierDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
