/*
 * Adapter subclass whose private constructor runs init_, which creates the preferences and gets
 * the TextLeadDB for the given context, then hands that context to the adapter. getInstance_
 * builds a new adapter on each call.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.TextLeadDB_;
import com.mireto.activity.util.CPref_;

/**
 * Subclass that supplies the context, TextLeadDB and preferences. Instances come only from
 * getInstance_.
 */
public final class TextAdapter_
    extends TextAdapter
{

    private Context context_;

    private TextAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TextAdapter_ getInstance_(Context context) {
        return new TextAdapter_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        textLeadDB = TextLeadDB_.getInstance_(context_);
        context = context_;
    }

}
