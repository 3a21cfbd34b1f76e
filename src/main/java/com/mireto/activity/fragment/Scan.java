/*
 * Turns camera barcode scans into stored leads. The ZBar view runs between onResume and onPause,
 * and each decoded barcode is split on '$'. handleLead builds a Lead, checks LeadDB for a
 * duplicate and, depending on the rapid-scan and duplicate-scan preferences, either saves and
 * posts it here or hands it to Home. processLead sends the lead to the server, and updateLead
 * writes the returned data, or the lead as it stood, to the local database.
 */
package com.mireto.activity.fragment;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import java.util.Calendar;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class Scan extends BaseFragment implements ZBarScannerView.ResultHandler {

    CPref_ pref;

    ParamsBuilder paramsBuilder;

    LeadDB leadDB;

    LinearLayout root;

    ZBarScannerView camView;

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so decodes reach this fragment; onPause stops the
        // camera, so both steps repeat on each resume.
        camView.setResultHandler(this);
        camView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        AppLogger.log("Barcode :=> " + rawResult.getContents().toString());

        String barcode = rawResult.getContents();
        // The '$' is escaped because split takes a regex. For example, "B12$SH1$Ann$Lee" yields
        // four fields: badge, show code, first name, last name.
        String[] leadData = barcode.split("\\$");
        handleLead(leadData);
    }

    @Override
    public void onPause() {
        super.onPause();
        camView.stopCamera();
    }

    /* Handle scanned lead */
    void handleLead(String[] leadData) {
        // Only 4 or 5 fields form a lead, the fifth being the company. Otherwise the preview is
        // resumed and the scan is rejected. A valid lead resumes it only in rapid mode, which stays
        // on this screen.
        if (leadData != null && (leadData.length == 4 || leadData.length == 5)) {
            // Field positions are 0 badge, 1 show code, 2 first name, 3 last name and 4 optional
            // company. Owner, license and duplicate setting come from preferences.
            final Lead lead = new Lead();
            lead.username = pref.email().get();
            lead.licenseKey = pref.lockedLicense().get();
            lead.badge = leadData[0];
            lead.isManualScan = false;
            lead.allowDupes = pref.isDuplicateScan().get();
            lead.lNameChar = leadData[3];
            lead.showCode = leadData[1];
            lead.firstName = leadData[2];
            lead.lastName = leadData[3];

            if (leadData.length == 5)
                lead.company = leadData[4];

            lead.scannedLocalTime = Calendar.getInstance().getTime();

            AppLogger.log("==============================");
            // The lookup runs even when duplicates are allowed; only a positive id counts as a
            // match.
            Lead duplicateLead = leadDB.findDuplicate(lead);
            AppLogger.log("=====> " + duplicateLead.id);

            // Rapid mode stores the lead and posts it at once. With duplicates off and a match
            // found, a snackbar offers to enable duplicates, and saves only on "Yes". The preview
            // then resumes for the next badge.
            if (pref.isRapidScan().get()) {
                if (pref.isDuplicateScan().get()) {
                    saveLead(true, lead);
                } else {
                    if (duplicateLead.id > 0) {
                        Snackbar snackbar = Snackbar
                                .make(root, getString(R.string.msg_enable_duplicate), Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                        snackbar.setAction("Yes", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping Yes turns duplicate scanning on for later scans too,
                                // then saves and posts this lead.
                                pref.edit().isDuplicateScan().put(true).apply();
                                saveLead(true, lead);
                            }
                        });

                        // Changing message text color
                        View sbView = snackbar.getView();
                        // Also restyles the snackbar: up to 10 lines, 20 dp side margins and
                        // centred gravity.
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setMaxLines(10);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
                        int dpToPixelLR = dpToPixel(20);
                        params.setMargins(dpToPixelLR, 0, dpToPixelLR, 0);
                        params.gravity = Gravity.CENTER;
                        sbView.setLayoutParams(params);
                        snackbar.show();
                    } else {
                        saveLead(true, lead);
                    }
                }
                // Runs right after the branch, so the preview resumes while the snackbar still
                // waits for a tap.
                camView.resumeCameraPreview(this);
            } else {
                // Outside rapid mode the preview is not resumed here. The lead is saved unposted
                // and passed to Home's processLead, or, for a duplicate, Home navigates to the
                // stored match without saving.
                if (pref.isDuplicateScan().get()) {
                    saveLead(false, lead);
                    ((Home_) getActivity()).processLead(lead);
                } else {
                    if (duplicateLead.id > 0) {
                        messageUtil.snackBar(root, "Duplicate Lead.");
                        ((Home_) getActivity()).navigateTo(duplicateLead);
                    } else {
                        saveLead(false, lead);
                        ((Home_) getActivity()).processLead(lead);
                    }
                }
            }
        } else {
            camView.resumeCameraPreview(this);
            messageUtil.snackBar(root, "Invalid lead");
        }
    }

    /**
     * Always inserts; posts only when isProcessLead is true, which handleLead passes in rapid
     * mode.
     */
    void saveLead(boolean isProcessLead, Lead lead) {
        leadDB.insert(lead);
        if (isProcessLead)
            processLead(lead);
    }

    public void processLead(final Lead lead) {
        /* Calling scanBadge API to send the lead to the server */
        AppLogger.log("Lead to process : " + lead.toString());
        // ParamsBuilder turns the lead into request parameters and the reply is parsed as a
        // LeadResponse. Every callback path ends in updateLead, so the stored row reflects the
        // outcome.
        new XMLApi().withContext(getActivity())
                .requestParams(paramsBuilder.scanBadgeParams(lead))
                .parser(new LeadResponse(getActivity(), "root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        LeadResponse r = (LeadResponse) response;
                        // A reply with leads replaces the scanned data with the server's first
                        // lead. The local id, owner, license, duplicate flag and scan time are
                        // copied over, so the update carries the inserted lead's id.
                        if (Utility.isValidResponseType(r) && Utility.isValid(r.leads)) {
                            Lead l = r.leads.get(0);
                            l.lNameChar = lead.lNameChar;
                            l.username = lead.username;
                            l.id = lead.id;
                            l.isOnline = true;
                            l.licenseKey = lead.licenseKey;
                            l.allowDupes = lead.allowDupes;
                            l.scannedLocalTime = lead.scannedLocalTime;
                            AppLogger.log("Lead : " + l.toString());
                            updateLead(l);
                        } else if (Utility.isValidResponseType(response) && Utility.isValidLR(r)) {
                            lead.isOnline = true;
                            lead.isInvalid = false;
                            // A valid reply without leads marks the lead online and keeps the
                            // integer parsed from the message as scan key; if Utility.parseInt
                            // reads "42", scanKey becomes "42".
                            lead.scanKey = "" + Utility.parseInt(response.responseMessage);
                            updateLead(lead);
                        } else if (Utility.isNotLoggedIn(response.responseMessage)) {
                            updateLead(lead);
                        } else {
                            messageUtil.snackBar(root, "Invalid lead");
                            lead.isOnline = false;
                            updateLead(lead);
                        }
                    }
                })
                .onFailure(new XMLApi.OnFailure() {
                    @Override
                    public void onFail(String error) {
                        messageUtil.snackBar(root, error);
                        updateLead(lead);
                    }
                })
                .executePost();
    }

    void updateLead(Lead lead) {
        AppLogger.log("Lead before save : " + lead);

        leadDB.update(lead);
    }

}
