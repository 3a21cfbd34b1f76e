/*
 * Builds a GalleryImageItem from the gallery_image_item layout and assigns imageView and image_chk
 * before bind can use them. The constructor registers the view as a listener on its own notifier.
 * build calls onFinishInflate, which inflates once and has the notifier call onViewChanged.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mireto.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GalleryImageItem_
    extends GalleryImageItem
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GalleryImageItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns the base type, but the object is always this subclass with its children already
     * looked up.
     */
    public static GalleryImageItem build(Context context) {
        GalleryImageItem_ instance = new GalleryImageItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.gallery_image_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * findViewById returns null for an id missing from the inflated layout, which would leave that
     * field null.
     */
    public void onViewChanged(HasViews hasViews) {
        imageView = hasViews.internalFindViewById(R.id.imageView);
        image_chk = hasViews.internalFindViewById(R.id.image_chk);
    }

}
