package com.mireto.activity.net;

import android.content.Context;

/**
 * Gives SyncAPI its context. Each getInstance_ call returns a new instance.
 */
public final class SyncAPI_
        extends SyncAPI {
    private Context context_;

    private SyncAPI_(Context context) {
        context_ = context;
        init_();
    }

    public static SyncAPI_ getInstance_(Context context) {
        return new SyncAPI_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
