/*
 * Creates an EmailItemView, inflates the email_item layout into it and assigns txtName and
 * chkSelect. The constructor registers the view on its own notifier. build then calls
 * onFinishInflate, which inflates once and fires onViewChanged so the fields are looked up by id.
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

public final class EmailItemView_
    extends EmailItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation; later onFinishInflate calls only reach the superclass.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EmailItemView_(Context context) {
        super(context);
        // Runs after the field initializers, so onViewChangedNotifier_ already exists when init_
        // uses it.
        init_();
    }

    public static EmailItemView build(Context context) {
        EmailItemView_ instance = new EmailItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.email_item, this);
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
        // The cast is unchecked, so a wrong target type for an id only fails where the caller uses
        // the result, as a ClassCastException.
        return ((T) findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        txtName = hasViews.internalFindViewById(R.id.txtName);
        chkSelect = hasViews.internalFindViewById(R.id.chkSelect);
    }

}
