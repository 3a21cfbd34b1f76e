/*
 * Lets the user choose literature items for one lead, given by the LEAD_ID extra, and saves that
 * choice back to the lead before syncing. The adapter is filled from the lead's
 * selectedLiteratures. When nothing is stored locally, literature is first downloaded, and if the
 * table is still empty a dialog closes the screen. done_btn requires at least one selection, joins
 * the chosen literatureIDs with "~", stores them on the lead and starts a sync whose completion
 * closes the screen. The select-all checkbox and the adapter's check callback keep each other in
 * step.
 */
package com.mireto.activity.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.adapter.LiteratureAdapter;
import com.mireto.activity.adapter.OnCheckChangeListener;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LiteratureDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.Literature;
import com.mireto.activity.processor.LiteratureProcessor;
import com.mireto.activity.processor.SyncProcessor;
import com.mireto.activity.util.AppLogger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity
public class LiteratureActivity extends Base implements SyncProcessor.OnSyncListener, OnCheckChangeListener {


    @ViewById
    LinearLayout root;
    @ViewById
    RecyclerView literature_rw;
    @ViewById
    CheckBox chkSelectAll;
    /**
     * Stays 0 when the launching intent carries no LEAD_ID extra.
     */
    @Extra("LEAD_ID")
    int leadID;

    @ViewById
    Toolbar toolbar;


    @Bean
    LiteratureProcessor literatureProcessor;
    @Bean
    LiteratureDB db;

    @Bean
    LiteratureAdapter adapter;

    @Bean
    LeadDB leadDB;

    @Bean
    SyncProcessor syncProcessor;

    /**
     * Replaced in init by the lead loaded from leadDB for leadID.
     */
    Lead lead = new Lead();

    @AfterViews
    void init() {
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(getString(R.string.literature));


        if (pref.isInternet().get()) {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("Online");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.GREEN);


        } else {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("offline");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.RED);
        }
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayoutManager lineLayoutManager = new LinearLayoutManager(this);
        literature_rw.setLayoutManager(lineLayoutManager);
        lead = leadDB.fromId(leadID);
        // The lead's saved selection is handed to the adapter before the list is attached.
        adapter.find(lead.selectedLiteratures);
        literature_rw.setAdapter(adapter);
        // Downloads only when no literature is stored. If the table is still empty after a download,
        // a non-cancelable dialog closes the screen; a failed download shows its message.
        if (db.countOf() <= 0) {
            literatureProcessor.download(new LiteratureProcessor.onLiteratureListner() {
                @Override
                public void onComplete() {
                    // This toast appears on every completed download, before the stored count is
                    // checked again.
                    Toast.makeText(LiteratureActivity.this, "Complete", Toast.LENGTH_SHORT).show();
                    if (db.countOf() <= 0) {
                        new MaterialDialog.Builder(LiteratureActivity.this)
                                .theme(Theme.LIGHT)
                                .content(getString(R.string.please_contact_exibitor))
                                .cancelable(false)
                                .positiveText("OK")
                                .linkColor(getResources().getColor(R.color.primary))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                })
                                .show();
                    }

                    // Refills the adapter after the download, again from the lead's saved
                    // selection.
                    adapter.find(lead.selectedLiteratures);
                }

                @Override
                public void onError(String message) {
                    messageUtil.showToast(message);
                }
            });

        }
        // Runs whether or not a download was started; when one was, its onComplete fills the
        // adapter again.
        adapter.find(lead.selectedLiteratures);
        literature_rw.setAdapter(adapter);
        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state after the tap goes to adapter.selectAll, so one tap checks or
                // unchecks every row.
                adapter.selectAll(chkSelectAll.isChecked());
            }
        });

        adapter.setOnCheckChangeListner(this);
    }

    @Click
    void done_btn() {
        // An empty selection blocks saving and syncing; confirming the dialog only refills the
        // adapter from the lead's saved selection.
        if (adapter.getSelectedLiterature().size() <= 0) {
            new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title(getString(R.string.literature_link_required))
                    .content(getString(R.string.you_must_select_literature))
                    .cancelable(false)
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            adapter.find(lead.selectedLiteratures);
                        }
                    })
                    .show();
            return;

        }
        // For selected IDs 4, 7 and 9 the builder holds "4~7~9~", and removing the trailing "~"
        // leaves "4~7~9"; a single selection gives just "4".
        StringBuilder selectedLiteratureIDs = new StringBuilder();
        List<Literature> literatures = adapter.getSelectedLiterature();
        for (Literature literature : literatures) {
            selectedLiteratureIDs.append(literature.literatureID).append("~");
        }
        String ids = selectedLiteratureIDs.toString();
        if (ids.endsWith("~"))
            ids = ids.substring(0, ids.length() - 1);
        AppLogger.log("selected literature : " + ids);
        leadDB.updateLiteratureID(leadID, ids);
        // This activity is the sync listener, and onSyncComplete closes it whatever the pending
        // and error counts are.
        syncProcessor.sync(this);
    }

    @Override
    public void onSyncComplete(int pending, int error) {
        finish();
    }

    @Override
    public void onCheckedChange() {
        // The checkbox is checked only when the selected count equals the total stored in the
        // database: 3 of 5 leaves it unchecked, while 5 of 5 checks it.
        if (adapter.getSelectedLiterature().size() == db.countOf()) {
            chkSelectAll.setChecked(true);
        } else {
            chkSelectAll.setChecked(false);
        }
    }
}
