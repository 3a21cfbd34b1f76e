/*
 * Builds an AttachmentItem, inflates its attachment_item layout into itself and fills the parent's
 * view fields. build constructs the view, whose constructor registers it as a listener on its own
 * notifier. It then calls onFinishInflate, which inflates once and notifies that listener so
 * onViewChanged looks up each child by id. Callers should use build so the fields are set before
 * bind.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentItem_
    extends AttachmentItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against adding the layout's children twice when onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AttachmentItem_(Context context) {
        super(context);
        init_();
    }

    public static AttachmentItem build(Context context) {
        AttachmentItem_ instance = new AttachmentItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.attachment_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static register call targets it, then restores the
        // previous one to leave other views' registration untouched.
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

    public void onViewChanged(HasViews hasViews) {
        image = hasViews.internalFindViewById(R.id.image);
        company_tw = hasViews.internalFindViewById(R.id.company_tw);
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        email_tw = hasViews.internalFindViewById(R.id.email_tw);
    }

}
