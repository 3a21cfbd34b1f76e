/*
 * Sends the current lead by email to saved forwarding addresses. init takes the lead from the
 * hosting EmailTextLeads_ activity, loads the address list into the adapter, and shows either the
 * add prompt or the list depending on ForwardLeadDB's count. sendEmail collects the selected
 * addresses and calls forwardLead, which builds an ACTION_SEND_MULTIPLE intent carrying the lead
 * as text and its attachments as streams. For a lead not yet forwarded, a dialog can mark it
 * forwarded and save it before the chooser opens. add_btn opens LeadForward_, and onAddEmailResult
 * refreshes the list afterwards.
 */
package com.mireto.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.activity.EmailTextLeads_;
import com.mireto.activity.activity.LeadForward_;
import com.mireto.activity.adapter.EmailAdapter;
import com.mireto.activity.comp.PrintUtil;
import com.mireto.activity.db.ForwardLeadDB;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmailFragment extends BaseFragment {

    /**
     * Request code for the email chooser; it differs from FOR_ADD_EMAIL (1001) so the two results
     * can be told apart.
     */
    static final int REQUEST_EMAIL = 102;

    LinearLayout layAdd, layEmail;
    EmailAdapter adapter;
    PrintUtil printUtil;
    RecyclerView email_rv;

    Lead lead;

    LeadDB leadDB;

    ForwardLeadDB forwardLeadDB;

    void init() {
        // Throws ClassCastException if the host is another activity; the lead is the activity's
        // own object, so setting isLeadForward later changes it there too.
        lead = ((EmailTextLeads_) getActivity()).lead;
        email_rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter.find();
        email_rv.setAdapter(adapter);
        showHideEmailList();
    }

    /**
     * A count of zero or less shows only the add prompt; any saved address shows only the list.
     */
    private void showHideEmailList() {
        long count = forwardLeadDB.getCount();
        if (count <= 0) {
            layAdd.setVisibility(View.VISIBLE);
            layEmail.setVisibility(View.GONE);
        } else {
            layAdd.setVisibility(View.GONE);
            layEmail.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Addresses come from every selected row and the subject from the first one: selecting rows A
     * and B sends to A.email and B.email with subject A.subject. Nothing is sent when the database
     * is empty or no row is selected.
     */
    void sendEmail() {
        List<String> emaillist = new ArrayList<>();
        for (ForwardLead fl : adapter.getSelected()) {
            emaillist.add(fl.email);
        }
        long count = forwardLeadDB.getCount();
        if (count > 0 && adapter.getSelected().size() > 0) {
            forwardLead(adapter.getSelected().get(0).subject, emaillist);
        }
    }

    void forwardLead(String subject, List<String> emaillist) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // message/rfc822 limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        final String[] address = emaillist.toArray(new String[emaillist.size()]);
        final ArrayList<Uri> uris = new ArrayList<>();
        // Each attachment path becomes a content Uri of the app's FileProvider, which the mail app
        // may read. A lead with no attachments sends an empty stream list.
        for (Attachment a : lead.attachments) {
            uris.add(FileProvider.getUriForFile(getActivity(), "com.mireto.activity.provider", new File(a.path)));
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The HTML built by leadToHtml is parsed and flattened, so the body is plain text without
        // markup.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(printUtil.leadToHtml(lead)).toString());
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Only a lead not yet forwarded gets the prompt, and both answers open the chooser. Yes
        // also sets the flag and saves the lead first, so later sends skip the dialog.
        if (!lead.isLeadForward) {
            new MaterialDialog.Builder(getActivity()).title(getString(R.string.email_followup_title)).theme(Theme.LIGHT)
                    .content(getString(R.string.email_followup_content))
                    .positiveText("Yes").negativeText("NO")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            lead.isLeadForward = true;
                            updateLead(lead);
                            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
                        }
                    }).show();
        } else {
            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
        }

    }

    /**
     * Logs the count returned by update so a failed save shows up in the log.
     */
    void updateLead(Lead lead) {
        long count = leadDB.update(lead);
        AppLogger.log("Update result is : " + count);
    }

    void add_btn() {
        Intent intent = new Intent(getActivity(), LeadForward_.class);
        startActivityForResult(intent, FOR_ADD_EMAIL);
    }

    /**
     * Reloads first and then notifies, so the RecyclerView redraws the new rows; re-checking
     * visibility swaps the prompt for the list after the first address is added.
     */
    void onAddEmailResult() {
        adapter.find();
        adapter.notifyDataSetChanged();
        showHideEmailList();
    }

    public final static int FOR_ADD_EMAIL = 1001;
}
