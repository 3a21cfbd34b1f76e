/*
 * Wires the stats screen to its layout. onCreate registers this fragment with its own view-change
 * notifier and fetches the lead database, and onCreateView inflates R.layout.stats. onViewCreated
 * then fires the notifier, so onViewChanged looks up the text views, charts and container and
 * hooks the date-filter click. Only after those lookups does it call the parent's init, and
 * onDestroyView drops every view reference so none outlives the layout.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.widgets.LeadCountChart;
import com.mireto.activity.widgets.QualifierChart;
import com.mireto.activity.widgets.RatingChart;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Stats_
        extends Stats
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own while init_ registers the
        // listener, then restored, so the registration lands on onViewChangedNotifier_ and on no
        // other fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups made then leave the
        // fields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A layout supplied by the parent class wins; R.layout.stats is inflated only when it
        // supplies none.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.stats, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        date_picker = null;
        lead_count_tw = null;
        rating_chart = null;
        line_chart = null;
        pie_chart = null;
        state_container = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        leadDB = LeadDB_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already set by onCreateView at this point, so onViewChanged can find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        date_picker = ((TextView) hasViews.internalFindViewById(R.id.date_picker));
        lead_count_tw = ((TextView) hasViews.internalFindViewById(R.id.lead_count_tw));
        rating_chart = ((RatingChart) hasViews.internalFindViewById(R.id.rating_chart));
        line_chart = ((LeadCountChart) hasViews.internalFindViewById(R.id.line_chart));
        pie_chart = ((QualifierChart) hasViews.internalFindViewById(R.id.pie_chart));
        state_container = ((LinearLayout) hasViews.internalFindViewById(R.id.state_container));
        // The date-filter view is optional; without it no click listener is attached and
        // dateFilter is never reached from here.
        View view_dateFilter = hasViews.internalFindViewById(R.id.dateFilter);
        if (view_dateFilter != null) {
            view_dateFilter.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    dateFilter();
                }

            });
        }
        // Runs last, so init sees every field bound above.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, Stats>
    {


        @Override
        public Stats build() {
            // The arguments collected by the builder are attached before the fragment is handed
            // back as the base Stats type.
            Stats_ fragment_ = new Stats_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
