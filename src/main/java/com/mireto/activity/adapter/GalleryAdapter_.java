/*
 * Creates a GalleryAdapter for a Context, taking its attachment store from LeadAttachmentDB_ and
 * setting its context field. rebind redoes that wiring for a new Context, and every getInstance_
 * call returns a fresh adapter.
 */
package com.mireto.activity.adapter;

import android.content.Context;

import com.mireto.activity.db.LeadAttachmentDB_;

public final class GalleryAdapter_
    extends GalleryAdapter
{

    private Context context_;

    private GalleryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GalleryAdapter_ getInstance_(Context context) {
        return new GalleryAdapter_(context);
    }

    private void init_() {
        attachmentDB = LeadAttachmentDB_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
