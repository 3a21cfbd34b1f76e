/*
 * Lists leads the adapter marks as invalid, and lets the user delete one after confirming. init
 * sets up the toolbar title, online/offline badge and up button, attaches the adapter, and loads
 * the list. A row click stores its Lead in the lead field and opens a yes/no dialog; confirming
 * deletes that lead by id and reloads the list. internetChanged is also called from outside,
 * whenever the connectivity broadcast arrives.
 */
package com.mireto.activity.activity;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mireto.activity.R;
import com.mireto.activity.adapter.ItemClickListener;
import com.mireto.activity.adapter.LeadAdapter;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invalid_leads)
public class InvalidLeadsActivity extends Base {
    @ViewById(R.id.leads)
    RecyclerView leads;
    @ViewById(R.id.root)
    LinearLayout root;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @Bean
    LeadAdapter adapter;
    @Bean
    LeadDB leadDB;
    /**
     * The lead last clicked, kept between the click and the dialog's positive button, which reads
     * its id.
     */
    Lead lead;
    /**
     * Held in a field because internetChanged updates it again on each connectivity broadcast.
     */
    TextView status_tw;

    @Override
    void init() {
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(R.string.unsynced_leads);
        // Must be assigned before internetChanged runs, because that method writes straight into
        // status_tw.
        status_tw = toolbar.findViewById(R.id.status_tw);
        internetChanged();
        ((TextView) toolbar.findViewById(R.id.username_tw)).setText("v4.7");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        leads.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int view_id, Object data) {
                // The adapter delivers the clicked row's Lead as data; the cast assumes every row
                // holds a Lead.
                lead = (Lead) data;
                promptDelete();
            }
        });
        leads.setAdapter(adapter);
        searchNLoad();

    }

    /**
     * Mirrors the isInternet preference into isLiveSync, then shows green "Online" when connected
     * and red "offline" when not.
     */
    void internetChanged() {
        pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
        if (pref.isInternet().get()) {
            status_tw.setText("Online");
            status_tw.setTextColor(Color.GREEN);
        } else {
            status_tw.setText("offline");
            status_tw.setTextColor(Color.RED);
        }
    }

    private void promptDelete() {
        new MaterialDialog.Builder(InvalidLeadsActivity.this)
                .content(R.string.you_sure_want_delete_lead)
                .contentColor(getResources().getColor(R.color.white))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .positiveColor(getResources().getColor(R.color.white))
                .negativeColor(getResources().getColor(R.color.white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The list reloads only if the delete reports at least one removed row;
                        // with 0 the screen stays as it is.
                        if (leadDB.deleteInvalidLead(lead.id) > 0) {
                            searchNLoad();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining only closes the dialog, and the lead field keeps its value
                        // until the next row click.
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Asks the adapter to refill its data through searchInvalidScanned, then notifyDataSetChanged
     * makes the RecyclerView redraw every row.
     */
    void searchNLoad() {
        adapter.searchInvalidScanned();
        adapter.notifyDataSetChanged();
    }
}
