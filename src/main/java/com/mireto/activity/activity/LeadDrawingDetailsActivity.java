/*
 * Shows the details of one drawn lead by placing a LeadDetail_ fragment into the container. The
 * "INDEX" extra is forwarded to the fragment together with IS_LEAD_DRAW set to true.
 */
package com.mireto.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mireto.activity.R;
import com.mireto.activity.fragment.LeadDetail;
import com.mireto.activity.fragment.LeadDetail_;

import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class LeadDrawingDetailsActivity extends Base {

    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Boxed Integer, so it is null when the extra is missing; putInt at 642 then throws
     * NullPointerException, and callers must always send "INDEX".
     */
    @Extra("INDEX")
    Integer index;

    @Override
    void init() {
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(R.string.lead_details);
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LeadDetail fr_lead = new LeadDetail_();
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        // This flag is the only thing that distinguishes this use of LeadDetail from its other
        // uses.
        args.putBoolean("IS_LEAD_DRAW", true);
        fr_lead.setArguments(args);
        // replace() swaps out whatever is in the container, so running init again leaves just one
        // fragment there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fr_lead).commit();
    }
}
