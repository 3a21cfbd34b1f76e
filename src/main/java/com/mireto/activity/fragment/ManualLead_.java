/*
 * Wires ManualLead into the fragment lifecycle. onCreate creates the preferences and LeadDB and
 * registers for view callbacks, and onCreateView inflates the manual_lead layout. onViewCreated
 * then triggers onViewChanged, which binds every EditText and the scroll root, hooks the save
 * button to save_btn and finally calls init. onDestroyView drops these view references, and they
 * are bound again on the next onViewCreated.
 */
package com.mireto.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ManualLead_
    extends ManualLead
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while init_ runs, so
        // registerOnViewChangedListener attaches this fragment to onViewChangedNotifier_. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // yield null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins; only when it returns null is manual_lead
        // inflated, unattached, against the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.manual_lead, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        first_name_ed = null;
        last_name_ed = null;
        company_ed = null;
        title_ed = null;
        phone_ed = null;
        email_ed = null;
        street_ed = null;
        street2_ed = null;
        city_ed = null;
        state_ed = null;
        country_ed = null;
        zip_ed = null;
        root = null;
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        leadDB = LeadDB_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ManualLead_.FragmentBuilder_ builder() {
        return new ManualLead_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        first_name_ed = ((EditText) hasViews.internalFindViewById(R.id.first_name_ed));
        last_name_ed = ((EditText) hasViews.internalFindViewById(R.id.last_name_ed));
        company_ed = ((EditText) hasViews.internalFindViewById(R.id.company_ed));
        title_ed = ((EditText) hasViews.internalFindViewById(R.id.title_ed));
        phone_ed = ((EditText) hasViews.internalFindViewById(R.id.phone_ed));
        email_ed = ((EditText) hasViews.internalFindViewById(R.id.email_ed));
        street_ed = ((EditText) hasViews.internalFindViewById(R.id.street_ed));
        street2_ed = ((EditText) hasViews.internalFindViewById(R.id.street2_ed));
        city_ed = ((EditText) hasViews.internalFindViewById(R.id.city_ed));
        state_ed = ((EditText) hasViews.internalFindViewById(R.id.state_ed));
        country_ed = ((EditText) hasViews.internalFindViewById(R.id.country_ed));
        zip_ed = ((EditText) hasViews.internalFindViewById(R.id.zip_ed));
        root = ((ScrollView) hasViews.internalFindViewById(R.id.root));
        View view_save_btn = hasViews.internalFindViewById(R.id.save_btn);
        // The click listener is attached only if the layout contains a save_btn view.
        if (view_save_btn!= null) {
            view_save_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    save_btn();
                }
            });
        }
        // Runs on every view creation, so the title, menu and keyboard mode are reapplied whenever
        // the view is recreated.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ManualLead_.FragmentBuilder_, ManualLead>
    {


        /**
         * Creates the subclass rather than ManualLead, so the fragment carries the view binding
         * and dependency setup, with the builder's arguments attached.
         */
        public ManualLead build() {
            ManualLead_ fragment_ = new ManualLead_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
