/*
 * Builds LiteratureProcessor with preferences, a params builder and a literature store from a
 * context. getInstance_ makes a new instance on each call, and rebind rebuilds all of them from a
 * new context.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.util.CPref_;

public final class LiteratureProcessor_
        extends LiteratureProcessor
{

    private Context context_;

    private LiteratureProcessor_(Context context) {
        context_ = context;
        init_();
    }

    public static LiteratureProcessor_ getInstance_(Context context) {
        return new LiteratureProcessor_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        paramsBuilder = ParamsBuilder_.getInstance_(context_);
        literatureDB = LiteratureDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
