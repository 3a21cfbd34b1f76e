/*
 * Wires Qualifier into the fragment lifecycle. onCreate registers for view callbacks and
 * onCreateView inflates the qualifier layout. onViewCreated calls onViewChanged, which binds the
 * title and item container and then runs init to build the rows. onDestroyView clears these
 * references.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Qualifier_
    extends Qualifier
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ registers, so the
        // fragment listens to onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The qualifier layout is inflated only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.qualifier, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        qualifierTitle = null;
        itemContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Qualifier_.FragmentBuilder_ builder() {
        return new Qualifier_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        qualifierTitle = ((TextView) hasViews.internalFindViewById(R.id.title_tw));
        itemContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.item_container));
        // Runs on every view creation, so rows are rebuilt from the current list whenever the view
        // is recreated.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<Qualifier_.FragmentBuilder_, Qualifier>
    {


        /**
         * Returns the subclass so the view wiring is present, with the builder's arguments
         * attached.
         */
        public Qualifier build() {
            Qualifier_ fragment_ = new Qualifier_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
