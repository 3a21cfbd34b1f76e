/*
 * Builds a LicenseItem from the license_item layout and assigns its seven child views. The
 * constructor registers this view on its own notifier. build then calls onFinishInflate, which
 * inflates once and fires onViewChanged to look up each field by id. Until then the fields are
 * null and bind would fail.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.widgets.CIconView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseItem_
    extends LicenseItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Set before inflating, so any repeat onFinishInflate skips straight to the superclass.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LicenseItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * Static factory: the returned view is already inflated and has its child fields assigned.
     */
    public static LicenseItem build(Context context) {
        LicenseItem_ instance = new LicenseItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.license_item, this);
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
     * Lookup order does not matter; each field depends only on its own id.
     */
    public void onViewChanged(HasViews hasViews) {
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        available_seat_tw = hasViews.internalFindViewById(R.id.available_seat_tw);
        start_tw = hasViews.internalFindViewById(R.id.start_tw);
        end_tw = hasViews.internalFindViewById(R.id.end_tw);
        company_tw = hasViews.internalFindViewById(R.id.company_tw);
        terminalId_tw = hasViews.internalFindViewById(R.id.terminalId_tw);
        icon_im = hasViews.internalFindViewById(R.id.icon_im);
    }

}
