/*
 * Runs a random draw among the current user's leads and lists the drawn ones. init prepares the
 * toolbar and a vertical list, then loads the drawn leads into the adapter. The draw button picks
 * one not-yet-drawn lead at random, flags and timestamps it, saves it, and appends it to the list.
 * The clear button unflags every drawn lead and reloads. A row click opens
 * LeadDrawingDetailsActivity_ for that position; when it returns, only that row is refreshed.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.ItemClickListener;
import com.mireto.activity.adapter.LeadDrawingAdapter;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.CPref_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.List;
import java.util.Random;

public class LeadDrawing extends Base {

    @ViewById(R.id.random_lead_rv)
    RecyclerView random_lead_rv;
    @ViewById(R.id.root)
    RelativeLayout root;
    @Pref
    CPref_ pref;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @Bean
    LeadDrawingAdapter leadDrawingAdapter;
    @Bean
    LeadDB leadDB;



    Lead lead;
    static final int REQUEST_LEAD_DRAW_DETAILS = 1001;
    /**
     * Position of the row whose details are open, with -1 meaning none; set on click and reset
     * once the result is handled.
     */
    private int leadIndex = -1;

    @Override
    void init() {

        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(R.string.lead_drawing);
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayoutManager lllm = new LinearLayoutManager(this);
        lllm.setOrientation(RecyclerView.VERTICAL);
        random_lead_rv.setLayoutManager(lllm);
        leadDrawingAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int view_id, Object data) {
                // Remembered so leadDetails can refresh this exact row after the details screen
                // closes.
                leadIndex = position;
                Intent leadDetils = new Intent(LeadDrawing.this, LeadDrawingDetailsActivity_.class);
                // The details screen reads this position from the "INDEX" extra to find the same
                // lead.
                leadDetils.putExtra("INDEX", position);
                startActivityForResult(leadDetils, REQUEST_LEAD_DRAW_DETAILS);
            }
        });
        random_lead_rv.setAdapter(leadDrawingAdapter);
        // Fills the adapter with the already-drawn leads so an earlier draw is shown again when
        // the screen opens.
        leadDrawingAdapter.randomLead();
        leadDrawingAdapter.notifyDataSetChanged();



    }

    @Click(R.id.new_draw_btn)
    void new_draw() {
        List<Lead> list = leadDB.notRandomSelected(pref.email().get());
        // This guard is required because Random.nextInt(0) throws IllegalArgumentException, so an
        // empty pool ends with a snackbar.
        if (list.size() <= 0) {
            messageUtil.snackBar(root, "Lead not found");
            return;
        }
        // Picks uniformly: with 5 candidates nextInt(5) returns 0 to 4, and each lead has a 1 in 5
        // chance.
        lead = list.get(new Random().nextInt(list.size()));
        if (lead != null) {
            // Setting the flag removes the lead from the next notRandomSelected result, so the
            // same lead cannot be drawn twice before a clear.
            lead.isRandomSelected = true;
            lead.drawTimestamp = System.currentTimeMillis();
            leadDB.update(lead);
            leadDrawingAdapter.addLead(lead);
        }
    }

    @Click(R.id.clear_btn)
    void clear_btn() {
        // Unflags only leads stored under the current user's email; drawTimestamp is left as it
        // was.
        List<Lead> leadList = leadDB.isRandomSelected(pref.email().get());
        for (int i = 0; i < leadList.size(); i++) {
            Lead lead = leadList.get(i);
            lead.isRandomSelected = false;
            leadDB.update(lead);
        }
        // Reloads from the database after the updates, which now yields no drawn leads, and
        // redraws the list.
        leadDrawingAdapter.randomLead();
        leadDrawingAdapter.notifyDataSetChanged();
    }

    @OnActivityResult(REQUEST_LEAD_DRAW_DETAILS)
    void leadDetails() {
        // Runs for any result code; the row is refreshed only when a click stored a position.
        if(leadIndex > -1)
            leadDrawingAdapter.updateLead(leadIndex);
        leadDrawingAdapter.notifyDataSetChanged();
        // Resetting keeps a later result without a fresh click from refreshing a stale row.
        leadIndex = -1;
    }
}
