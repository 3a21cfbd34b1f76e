/*
 * Extends the lead list fragment with its Android wiring. onCreate prepares the preferences,
 * adapter, databases and three intent filters, then registers broadcast receivers on the activity.
 * onCreateView inflates lead_list, and onViewCreated fires onViewChanged, which binds the views,
 * attaches click and search listeners and only then calls init. onDestroyView drops the views and
 * onDestroy unregisters the receivers, so broadcasts can arrive while no view exists. updateGUI is
 * moved onto the UI thread.
 */
package com.mireto.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.mireto.activity.R;
import com.mireto.activity.adapter.LeadAdapter_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.util.CPref_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Leads_
    extends Leads
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    /**
     * Collects the view listeners registered during init_, so onViewChanged runs against this
     * fragment once its views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers its listener, then restores the
        // previous one so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so these receivers outlive the view.
        // The handlers in Leads guard against null or hidden views for that reason.
        getActivity().registerReceiver(onSyncProcessCompleteReceiver_, intentFilter1_);
        getActivity().registerReceiver(licenseChangedReceiver_, intentFilter2_);
        getActivity().registerReceiver(adminLeadChangeReceiver_, intentFilter3_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView. The null checks in onViewChanged then
        // skip binding listeners to missing views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the lead_list layout when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.lead_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view. Code reached from receivers or the delayed pager has to check
        // these for null.
        contentView_ = null;
        leads = null;
        search_ed = null;
        scan_leads = null;
        manual_leads = null;
        manual_lead_layout = null;
        container = null;
        root = null;
        swipeRefreshLayout = null;
        noSyncWarn = null;
    }

    private void init_(Bundle savedInstanceState) {
        pref = new CPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = LeadAdapter_.getInstance_(getActivity());
        leadDB = LeadDB_.getInstance_(getActivity());
        qualifierDB = QualifierDB_.getInstance_(getActivity());
        // Maps each broadcast action to its handler: sync complete to onSyncProcessComplete,
        // license status to licenseChanged, unsynced-lead complete to adminLeadChange.
        intentFilter1_.addAction("XC_SYNC_PROCESS_COMPLETE");
        intentFilter2_.addAction("XC_LICENSE_STATUS");
        intentFilter3_.addAction("XC_UNSYNC_LEAD_COMPLETE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the content view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields from the inflated layout, adds listeners only for views that were
        // found, and calls init last because init uses these fields.
        leads = ((EndlessRecyclerView) hasViews.internalFindViewById(R.id.leads));
        search_ed = ((EditText) hasViews.internalFindViewById(R.id.search_ed));
        scan_leads = ((TextView) hasViews.internalFindViewById(R.id.scan_leads));
        manual_leads = ((TextView) hasViews.internalFindViewById(R.id.manual_leads));
        manual_lead_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.manual_lead_layout));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        root = ((FrameLayout) hasViews.internalFindViewById(R.id.root));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        noSyncWarn = ((RelativeLayout) hasViews.internalFindViewById(R.id.noSyncWarn));
        View view_add_new_btn = hasViews.internalFindViewById(R.id.add_new_btn);
        View view_export_btn = hasViews.internalFindViewById(R.id.export_btn);
        if (scan_leads!= null) {
            scan_leads.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Leads_.this.scan_leads();
                }

            }
            );
        }
        if (manual_leads!= null) {
            manual_leads.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Leads_.this.manual_leads();
                }

            }
            );
        }
        if (view_add_new_btn!= null) {
            view_add_new_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Leads_.this.add_new_btn();
                }

            }
            );
        }
        if (view_export_btn!= null) {
            view_export_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Leads_.this.export_btn();
                }

            }
            );
        }
        if (search_ed!= null) {
            search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // The keyboard action reloads with the current text. The true result marks the
                    // action as consumed.
                    return Leads_.this.searchNLoad();
                }

            }
            );
        }
        init();
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onSyncProcessCompleteReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Leads_.this.onSyncProcessComplete();
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver licenseChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Leads_.this.licenseChanged();
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver adminLeadChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Leads_.this.adminLeadChange();
        }

    }
    ;

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onSyncProcessCompleteReceiver_);
        getActivity().unregisterReceiver(licenseChangedReceiver_);
        getActivity().unregisterReceiver(adminLeadChangeReceiver_);
        super.onDestroy();
    }

    @Override
    protected void updateGUI(final String msg) {
        // Runs the base updateGUI on the UI thread with no delay, so the snackbar and activity
        // launch happen there whichever thread calls.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                Leads_.super.updateGUI(msg);
            }

        }
        , 0);
    }

    /**
     * Builds a Leads_ carrying the arguments collected by the builder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, Leads>
    {


        @Override
        public Leads build() {
            Leads_ fragment_ = new Leads_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
