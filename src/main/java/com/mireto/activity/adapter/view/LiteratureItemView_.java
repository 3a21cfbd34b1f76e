/*
 * Subclass that builds a LiteratureItemView in code. build runs onFinishInflate once, and that
 * inflates literature_item into this view and notifies the listener, which then binds
 * literature_tw and chk_choice. The constructor registers this view with its own notifier.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mireto.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Also its own listener, so the inflation it triggers fills its own view fields.
 */
public final class LiteratureItemView_
    extends LiteratureItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so literature_item is never inflated twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiteratureItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * literature_tw and chk_choice are filled only once literature_item is inflated here.
     */
    public static LiteratureItemView build(Context context) {
        LiteratureItemView_ instance = new LiteratureItemView_(context);
        // Built in code, not from XML, so the system never calls onFinishInflate; build calls it
        // so the layout and fields exist before bind is used.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view as the parent, then notifies so onViewChanged finds the new
            // children.
            inflate(getContext(), R.layout.literature_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes its own notifier current just while registering this view, then restores the
        // previous one, so the registration goes only to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type fails only where the result is assigned.
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        literature_tw = hasViews.internalFindViewById(R.id.literature_tw);
        chk_choice = hasViews.internalFindViewById(R.id.chk_choice);
    }

}
