/*
 * Adapter subclass whose private constructor runs init_, which gets the LiteratureDB for the given
 * context and hands that context to the adapter. getInstance_ builds a new adapter on each call.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LiteratureDB_;

/**
 * Subclass that supplies the context and LiteratureDB. Instances come only from getInstance_.
 */
public final class LiteratureAdapter_
    extends LiteratureAdapter
{

    private Context context_;

    private LiteratureAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LiteratureAdapter_ getInstance_(Context context) {
        return new LiteratureAdapter_(context);
    }

    private void init_() {
        literatureDB = LiteratureDB_.getInstance_(context_);
        context = context_;
    }

}
