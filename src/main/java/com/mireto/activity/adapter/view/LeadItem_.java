/*
 * Creates a LeadItem by inflating the lead_item layout into it and looking up its twelve child
 * views by id. The constructor registers this view as a listener on its own notifier. build then
 * calls onFinishInflate, which inflates the layout once and notifies the listener, and that runs
 * onViewChanged. A LeadItem made with the plain constructor and never inflated has null fields, so
 * bind would fail; build avoids that.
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

public final class LeadItem_
    extends LeadItem
    implements HasViews, OnViewChangedListener
{

    /**
     * True after the first inflation; stops a repeat call from adding a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeadItem_(Context context) {
        super(context);
        init_();
    }

    public static LeadItem build(Context context) {
        LeadItem_ instance = new LeadItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lead_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this notifier current so the static registration reaches it, then
        // restores the prior one.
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
        sr_no_tw = hasViews.internalFindViewById(R.id.sr_no_tw);
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        company_tw = hasViews.internalFindViewById(R.id.company_tw);
        badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
        // rating_tw and the other icon fields are CIconView, so the unchecked cast in
        // internalFindViewById must match the view types in the layout.
        rating_tw = hasViews.internalFindViewById(R.id.rating_tw);
        mail_tw = hasViews.internalFindViewById(R.id.mail_tw);
        not_qualified_tw = hasViews.internalFindViewById(R.id.not_qualified_tw);
        qualified_tw = hasViews.internalFindViewById(R.id.qualified_tw);
        forward_lead_tw = hasViews.internalFindViewById(R.id.forward_lead_tw);
        notes_tw = hasViews.internalFindViewById(R.id.notes_tw);
        literature_tw = hasViews.internalFindViewById(R.id.literature_tw);
        noSyncIndicator = hasViews.internalFindViewById(R.id.noSyncIndicator);
    }

}
