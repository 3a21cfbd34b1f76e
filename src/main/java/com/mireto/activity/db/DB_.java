/*
 * Creates a new DB for each getInstance_ call and fills its preference wrapper from the given
 * context; rebind swaps the context and runs the same setup again.
 */
package com.mireto.activity.db;

import android.content.Context;

import com.mireto.activity.util.CPref_;

public final class DB_ extends DB {
    private Context context_;

    private DB_(Context context) {

        this.context_ = context;
        this.init_();

    }

    public static DB_ getInstance_(Context context) {
        return new DB_(context);
    }

    private void init_() {

        this.pref = new CPref_(this.context_);

    }

    public void rebind(Context context) {

        this.context_ = context;
        this.init_();

    }
}
