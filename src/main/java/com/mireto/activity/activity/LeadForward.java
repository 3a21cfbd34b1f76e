/*
 * Manages a list of email addresses, up to 10, that leads are forwarded to, along with the subject
 * line. init shows the online/offline badge and loads the saved subject and addresses from
 * ForwardLeadDB into the list. Adding checks the email and the limit, inserts a row with the
 * current user, subject and address, and rebuilds the list. Tapping an address deletes it at once.
 * Every change writes straight to the database, so Done only closes the screen.
 */
package com.mireto.activity.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.mireto.activity.R;
import com.mireto.activity.adapter.LeadForwardAdapter;
import com.mireto.activity.db.ForwardLeadDB;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.List;

public class LeadForward extends Base {
    @ViewById(R.id.root)
    LinearLayout root;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.email_lv)
    ListView email_lv;
    @ViewById(R.id.subject_ed)
    EditText subject_ed;
    @ViewById(R.id.email_ed)
    EditText email_ed;
    @Pref
    CPref_ pref;
    @Bean
    ForwardLeadDB forwardLeadDB;
    /**
     * Replaced with a fresh query result after each insert or delete, never edited in place.
     */
    List<ForwardLead> emaillist=new ArrayList<>();
    LeadForwardAdapter leadForwardAdapter;
    ForwardLead forwardLead=new ForwardLead();

    @Override
    void init() {
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Lead Forward");
        // Copies isInternet into isLiveSync before the badge shows the same connectivity state.
        pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Overrides the default up handling and goes to the parent activity declared for
                // this screen.
                NavUtils.navigateUpFromSameTask(LeadForward.this);
            }
        });

        // Fills the subject field from storage; each add then saves whatever subject is in the
        // field with its row.
        subject_ed.setText(forwardLeadDB.getSubject());
            emaillist = forwardLeadDB.findAll();
            leadForwardAdapter = new LeadForwardAdapter(LeadForward.this, emaillist);
            email_lv.setAdapter(leadForwardAdapter);

    }

    @ItemClick(R.id.email_lv)
    void ItemClicked(ForwardLead forwardLead) {
        // Removes the row at once with no confirmation, then reloads and rebinds the whole list.
        forwardLeadDB.delete(forwardLead.id);
        emaillist = forwardLeadDB.findAll();
        leadForwardAdapter = new LeadForwardAdapter(LeadForward.this, emaillist);
        email_lv.setAdapter(leadForwardAdapter);
    }

    @Click(R.id.add_btn)
    void add_btn() {
        // Both Utility checks must pass on the trimmed-as-typed text; otherwise the email_msg
        // snackbar is shown.
        if (Utility.isEmail(email_ed.getText().toString()) && Utility.isValid(email_ed.getText().toString())) {
            // Allows inserts while the stored count is below 10: with 9 rows one more fits, with
            // 10 the limit message appears.
            if (forwardLeadDB.count() < 10) {
                forwardLead.username = pref.email().get();
                forwardLead.subject = subject_ed.getText().toString();
                forwardLead.email = email_ed.getText().toString();
                forwardLeadDB.insert(forwardLead);
                emaillist = forwardLeadDB.findAll();
                leadForwardAdapter = new LeadForwardAdapter(LeadForward.this, emaillist);
                email_lv.setAdapter(leadForwardAdapter);
                // Cleared only after a successful insert, so rejected input stays in the field for
                // correction.
                email_ed.setText("");
            }else{
                // The message is built from two string resources around the literal 10, which must
                // match the limit checked above.
                messageUtil.snackBar(root, getString(R.string.email_limit1) + String.valueOf(10) + getString(R.string.email_limit2));
            }
        } else {
            messageUtil.snackBar(root, getString(R.string.email_msg));
        }
    }

    @Click(R.id.done_btn)
    void done_btn() {
        // Nothing is saved here because every add and delete has already been written to
        // ForwardLeadDB.
        finish();
    }
}
