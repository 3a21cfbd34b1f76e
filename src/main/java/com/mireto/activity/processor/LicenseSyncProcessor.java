/*
 * Runs a license-bound lead sync against the server. It uploads offline leads, can lock the given
 * license key, then replaces the local leads with the server's copy. syncWithLicense shows a
 * blocking progress dialog and passes control to sync, which runs each step in order as a blocking
 * XML request: paramsBuilder builds the parameters, syncAPI posts them and Xml.parse fills a
 * response object. When the server reports read-only, sync first asks for an override and moves
 * the leads. Every path ends in syncComplete or syncError, which hide the dialog and report to the
 * OnSyncListener.
 */
package com.mireto.activity.processor;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.License;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.SyncAPI;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.Utility;

import java.io.File;
import java.util.List;

public class LicenseSyncProcessor {

    ParamsBuilder paramsBuilder;

    SyncAPI syncAPI;

    CPref_ pref;

    LeadDB leadDB;

    MaterialDialog dialog;

    Context context;
    /**
     * Set at the start of each sync run; lockLicense reads its key.
     */
    License license;
    /**
     * Reset to zero at the start of each uploadLeads call and raised once for each lead whose
     * upload threw.
     */
    int uploadFailedCounter = 0;
    /**
     * Message for a failed lock. lockLicense sets it only when the server answers ERROR with
     * NONEAVAILABLE, and sync reads it to choose the text passed to syncError.
     */
    String error = "";

    /**
     * Shows the dialog before the work starts, so call this on the UI thread because it builds and
     * shows a MaterialDialog.
     */
    public void syncWithLicense(boolean isLockLicense, License license, OnSyncListener syncListener) {
        showProgress();
        sync(isLockLicense, license, syncListener);
    }

    /**
     * Order matters. Offline leads go up before getLeads replaces the local ones. The lock runs
     * before getLeads so the downloaded leads pick up the newly stored locked license key. In the
     * read-only branch, a false result from the override, move or lock skips the later steps and
     * the run still ends in syncComplete. Only the normal branch reports a lock failure.
     */
    void sync(boolean isLockLicense, License license, OnSyncListener syncListener) {
        this.license = license;
        try {
            if (isReadOnly()) {
                if (setReadOnlyOverride()) {
                    uploadLeads();

                    if (moveLead()) {
                        if (isLockLicense) {
                            boolean lockSuccess = lockLicense();
                            if (lockSuccess) {
                                getLeads();
                            }
                        } else {
                            getLeads();
                        }
                    }
                }
            } else {
                uploadLeads();
                if (isLockLicense) {
                    boolean lockSuccess = lockLicense();
                    if (lockSuccess) {
                        getLeads();
                    } else {
                        // Prefers the server-specific message, such as the no-seats text set for
                        // NONEAVAILABLE, over the generic one.
                        if (Utility.isValid(error)) {
                            syncError(error, syncListener);
                        } else {
                            syncError("Not able to lock license", syncListener);
                        }
                        // Returning here skips syncComplete, so the listener gets exactly one
                        // callback.
                        return;
                    }
                } else {
                    getLeads();
                }
            }
            syncComplete(syncListener);
        } catch (Exception ex) {
            syncError(ex, syncListener);
        }
    }

    void syncComplete(OnSyncListener syncListener) {
        hideProgress();
        syncListener.onComplete();
    }

    void syncError(Exception ex, OnSyncListener syncListener) {
        hideProgress();
        syncListener.onError(ex.getMessage());
    }

    void syncError(String error, OnSyncListener syncListener) {
        hideProgress();
        syncListener.onError(error);
    }

    /**
     * Builds the dialog once and reuses it on later runs. It is a non-cancelable indeterminate
     * spinner and needs context to be set already.
     */
    void showProgress() {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .content("Syncing please wait.")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        } else {
            dialog.show();
        }
    }

    /**
     * Exceptions from dismiss are ignored so the listener callback that follows in syncComplete or
     * syncError still runs.
     */
    void hideProgress() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when responseType is OK, ignoring case; a null type counts as failure.
     */
    boolean setReadOnlyOverride() throws Exception {
        String resp = syncAPI.post(paramsBuilder.setReadOnlyOverrideParams());
        BaseXmlResponse baseXmlResponse = new BaseXmlResponse("root");
        baseXmlResponse.parse();
        Xml.parse(resp, baseXmlResponse.getHandler());

        return baseXmlResponse.responseType != null &&
               baseXmlResponse.responseType.equalsIgnoreCase("OK");
    }

    /**
     * Same OK check as setReadOnlyOverride, applied to the move-leads request.
     */
    boolean moveLead() throws Exception {
        String resp = syncAPI.post(paramsBuilder.moveLeadsParams());
        BaseXmlResponse baseXmlResponse = new BaseXmlResponse("root");
        baseXmlResponse.parse();
        Xml.parse(resp, baseXmlResponse.getHandler());

        return baseXmlResponse.responseType != null &&
               baseXmlResponse.responseType.equalsIgnoreCase("OK");
    }

    /**
     * Posts each lead from findOffline one at a time; an exception on one lead is counted and does
     * not stop the rest. The finally block writes every lead back whatever happened. On an OK
     * reply the message is parsed as the scan key: 1234 stores scanKey "1234" and marks the lead
     * valid and online, while a value not above zero leaves it marked invalid.
     */
    void uploadLeads() {
        List<Lead> leads = leadDB.findOffline();
        uploadFailedCounter = 0;

        if (leads != null && leads.size() > 0) {
            for (Lead l : leads) {
                try {
                    String resp = syncAPI.post(paramsBuilder.createLeadParams(l));
                    if (resp != null) {
                        LeadResponse leadResponse = new LeadResponse(context, "root");
                        leadResponse.parse();
                        Xml.parse(resp, leadResponse.getHandler());

                        if (leadResponse.responseType != null && leadResponse.responseType.equalsIgnoreCase("OK") &&
                            Utility.isValid(leadResponse.responseMessage)) {
                            long scanKey = Utility.parseLong(leadResponse.responseMessage);
                            l.isInvalid = true;
                            if (scanKey > 0) {
                                l.scanKey = scanKey + "";
                                l.isInvalid = false;
                                l.isOnline = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    uploadFailedCounter++;
                } finally {
                    leadDB.update(l);
                }
            }
        }
    }

    /**
     * On OK the key is saved as the locked license, which getLeads later stamps on each downloaded
     * lead. Any other reply returns false, and only ERROR with NONEAVAILABLE also sets error.
     */
    boolean lockLicense() throws Exception {
        String resp = syncAPI.post(paramsBuilder.lockLicenseParams(license.key));
        if (resp != null) {
            BaseXmlResponse baseXmlResponse = new BaseXmlResponse("root");
            baseXmlResponse.parse();
            Xml.parse(resp, baseXmlResponse.getHandler());

            if (baseXmlResponse.responseType.equalsIgnoreCase("OK")) {
                pref.edit().lockedLicense().put(license.key).apply();
                return true;
            } else if(baseXmlResponse.responseType.equalsIgnoreCase("ERROR") &&
                    baseXmlResponse.responseMessage.equalsIgnoreCase("NONEAVAILABLE")) {
                error = "No seats available. Please purchase additional licenses to continue.";
            }
        }
        return false;
    }

    void getLeads() throws Exception {
        syncAPI.timeout(60);
        String resp = syncAPI.post(paramsBuilder.leadParams());
        if (resp != null) {
            Log.e("resp", resp);
            LeadResponse leadResponse = new LeadResponse(context, "root");
            leadResponse.parse();
            Xml.parse(resp, leadResponse.getHandler());

            // The delete runs only after the reply is parsed, so a null reply or a parse exception
            // leaves the stored leads untouched.
            leadDB.delete(0, 1, 0);
            // imageName holds comma-separated paths, and an attachment is added only when a file
            // with that entry's name exists in Constant.IMAGE_DIR. For "x/a.jpg,b.jpg" it checks
            // IMAGE_DIR/a.jpg and IMAGE_DIR/b.jpg, and each attachment keeps the entry as written.
            for (Lead l : leadResponse.leads) {
                if (l.imageName != null) {
                    String[] images = l.imageName.split(",");
                    if (images != null) {
                        for (String image : images) {
                            File file = new File(image);
                            File img = new File(Constant.IMAGE_DIR, file.getName());
                            if (img.exists() && img.isFile()) {
                                l.attachments.add(new Attachment(0, image));
                            }
                        }
                    }
                }

                // Each downloaded lead takes the current user and the locked license from
                // preferences and is stored as online, valid and not manually scanned.
                l.username = pref.email().get();
                l.licenseKey = pref.lockedLicense().get();
                l.isOnline = true;
                l.isInvalid = false;
                l.isManualScan = false;
                leadDB.insert(l);
            }
        }
    }

    /**
     * Needs an OK type, a non-null responseDetail and READONLY as responseMessage, with case
     * ignored.
     */
    boolean isReadOnly() throws Exception {
        String resp = syncAPI.post(paramsBuilder.isReadOnlyParams());
        BaseXmlResponse baseXmlResponse = new BaseXmlResponse("root");
        baseXmlResponse.parse();
        Xml.parse(resp, baseXmlResponse.getHandler());

        return (baseXmlResponse.responseType != null &&
                baseXmlResponse.responseType.equalsIgnoreCase("OK") &&
                baseXmlResponse.responseDetail != null &&
                baseXmlResponse.responseMessage.equalsIgnoreCase("READONLY"));
    }

}
