/*
 * Adapter subclass whose private constructor runs init_, which creates the preferences and gets
 * the LeadDB for the given context, then hands that context to the adapter. getInstance_ builds a
 * new adapter on each call.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.util.CPref_;

/**
 * Subclass that supplies the context, LeadDB and preferences. Instances come only from
 * getInstance_.
 */
public final class LeadDrawingAdapter_
    extends LeadDrawingAdapter
{

    private Context context_;

    private LeadDrawingAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LeadDrawingAdapter_ getInstance_(Context context) {
        return new LeadDrawingAdapter_(context);
    }

    private void init_() {
        pref = new CPref_(context_);
        leadDB = LeadDB_.getInstance_(context_);
        context = context_;
    }

}
