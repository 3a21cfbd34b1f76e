package com.mireto.activity.adapter;

import android.content.Context;

/**
 * Subclass that supplies the context. Instances come only from getInstance_.
 */
public final class AttachmentAdapter_
    extends AttachmentAdapter
{

    private Context context_;

    private AttachmentAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static AttachmentAdapter_ getInstance_(Context context) {
        return new AttachmentAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

}
