/*
 * Makes a LeadDrawingItem by inflating the lead_item layout into it and assigning its badge, name,
 * company and rating text views by id. build constructs the view, which registers itself on a
 * private notifier, and then calls onFinishInflate. That call inflates on the first call only and
 * triggers onViewChanged. The layout inflated here is the same one LeadItem_ uses.
 */
package com.mireto.activity.adapter.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mireto.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeadDrawingItem_
    extends LeadDrawingItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation one-time per instance even if the framework also calls onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeadDrawingItem_(Context context) {
        super(context);
        init_();
    }

    public static LeadDrawingItem build(Context context) {
        LeadDrawingItem_ instance = new LeadDrawingItem_(context);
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
        // Registration goes to whichever notifier is current, so this view's notifier is made
        // current briefly and the previous one is put back.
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
        badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        company_tw = hasViews.internalFindViewById(R.id.company_tw);
        rating_tw = hasViews.internalFindViewById(R.id.rating_tw);
    }

}
