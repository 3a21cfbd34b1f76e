/*
 * Builds a LeadMiniItem from the lead_mini_item layout and assigns its seven child view fields.
 * build creates the view, whose constructor registers it on a private notifier, then calls
 * onFinishInflate. The first such call inflates the layout and notifies the listener, which looks
 * up each child by id in onViewChanged. Fields stay null until that happens, so bind must come
 * after build.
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

public final class LeadMiniItem_
    extends LeadMiniItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate so a second onFinishInflate call does not append another copy of the
     * children.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeadMiniItem_(Context context) {
        super(context);
        init_();
    }

    public static LeadMiniItem build(Context context) {
        LeadMiniItem_ instance = new LeadMiniItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lead_mini_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass callback runs on every call, whether or not inflation happened this time.
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register, restore: registration goes to the current notifier, and restoring leaves
        // the previous notifier in place for others.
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
        name_tw = hasViews.internalFindViewById(R.id.name_tw);
        company_tw = hasViews.internalFindViewById(R.id.company_tw);
        badge_tw = hasViews.internalFindViewById(R.id.badge_tw);
        rating_text_tw = hasViews.internalFindViewById(R.id.rating_text_tw);
        rating_tw = hasViews.internalFindViewById(R.id.rating_tw);
        not_qualified_tw = hasViews.internalFindViewById(R.id.not_qualified_tw);
        qualified_tw = hasViews.internalFindViewById(R.id.qualified_tw);
    }

}
