/*
 * Hosts two tabs, Email Leads and Text Leads, each swapping its own fragment into the container
 * view. init reads the lead from the intent, sets up the toolbar with up navigation, adds the tabs
 * and shows the e-mail fragment first.
 */
package com.mireto.activity.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.R;
import com.mireto.activity.fragment.EmailFragment_;
import com.mireto.activity.fragment.TextFragment_;
import com.mireto.activity.model.Lead;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class EmailTextLeads extends Base {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TabLayout sliding_tabs;

    /**
     * Public and set in init from the intent; it stays null when the OBJECT extra is absent.
     */
    public Lead lead;

    @AfterViews
    void init() {

        // The lead to e-mail, a serialized Lead under the "OBJECT" extra.
        lead = (Lead) getIntent().getSerializableExtra("OBJECT");
        ((TextView) (toolbar.findViewById(R.id.title_tw))).setText(getString(R.string.email_text_leads));
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(EmailTextLeads.this);
            }
        });

        // The first tab is added already selected, so it is highlighted before the listener below
        // exists and fires nothing.
        sliding_tabs.addTab(sliding_tabs.newTab().setText("Email Leads"), true);
        sliding_tabs.addTab(sliding_tabs.newTab().setText("Text Leads"));
        // Called by hand because no tab listener is attached yet when the first tab is selected.
        setCurrentTabFragment(0);

        sliding_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab leaves its fragment in place.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    /**
     * Each call builds a new fragment that replaces whatever the container holds, so a tab's
     * fragment state is not kept across switches; positions other than 0 and 1 leave the container
     * as it is.
     */
    private void setCurrentTabFragment(int tabPosition) {
        switch (tabPosition) {
            case 0:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new EmailFragment_()).commit();
                break;
            case 1:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new TextFragment_()).commit();
                break;

        }
    }

}
