/*
 * Uploads every offline lead to the server one at a time, showing a progress dialog with a Cancel
 * button, and reports how many stayed offline. sync loads the offline leads and passes them to
 * uploadLeads. For each lead, uploadLeads picks saveLead or saveNDetailLead, then runs
 * SaveLiterature and advances the dialog. The save methods share offlineCounter and errorType.
 * syncComplete sends broadcasts and calls the listener, unless cancelSyncing has already reported.
 */
package com.mireto.activity.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.SyncAPI;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Utility;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public class SyncProcessor {

    ParamsBuilder paramsBuilder;

    SyncAPI syncAPI;

    LeadDB leadDB;

    Context context;

    private MaterialDialog dialog;

    private OnSyncListener onSyncListener;

    /**
     * offlineCounter starts at totalLeads and drops once for each lead the server accepts, so it
     * ends as the number still offline.
     */
    private int totalLeads = 0;
    private int offlineCounter = 0;
    private boolean showDialog = true;
    /**
     * Listener error code: 0 after an IOException and 1 after other failures, and 1 never
     * overwrites 0. sync reports -1 when there is nothing to send, and cancelSyncing reports 2.
     */
    private int errorType = 1;
    /**
     * Checked before each lead, so a lead already in progress finishes after a cancel.
     */
    private boolean isCancelled = false;

    /**
     * Nested interface, separate from the package-level OnSyncListener.
     */
    public interface OnSyncListener {
        void onSyncComplete(int offlineCount, int errorCode);
    }

    /**
     * With no offline leads the listener gets (0, -1) right away, with no dialog or broadcast.
     * Otherwise the uploads run on the calling thread.
     */
    public void sync(OnSyncListener listener) {
        onSyncListener = listener;
        isCancelled = false;
        List<Lead> leads = leadDB.findOffline();
        totalLeads = leads.size();
        offlineCounter = totalLeads;
        if (totalLeads > 0) {
            if (showDialog) {
                showDialog();
            }
            uploadLeads(leads);
        } else {
            listener.onSyncComplete(0, -1);
        }
    }

    /**
     * Determinate bar with a maximum of totalLeads, advanced once per lead. Only the Cancel button
     * can close it early.
     */
    private void showDialog() {
        dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title("Sync")
                .cancelable(false)
                .content("Syncing " + totalLeads + " leads.")
                .progress(false, totalLeads, false)
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cancelSyncing();
                    }
                })
                .show();
    }

    public void setShowDialog(boolean isShow) {
        showDialog = isShow;
    }

    /**
     * Cancels BackgroundExecutor tasks with the id uploadTask, interrupting running ones, and
     * reports right away. For example, 5 leads with 2 already answered gives (3, 2). The flag
     * stops uploadLeads at its next check and keeps syncComplete from calling the listener again.
     */
    public void cancelSyncing() {
        isCancelled = true;
        BackgroundExecutor.cancelAll("uploadTask", true);
        if (onSyncListener != null) {
            onSyncListener.onSyncComplete(offlineCounter, 2);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    void uploadLeads(List<Lead> leads) {
        for (Lead l : leads) {
            if (!isCancelled) {
                // Leads that already have a positive scan key and details need only the create
                // call. All others go through saveNDetailLead, which creates the lead and then
                // syncs its details.
                if (Utility.parseInt(l.scanKey) > 0 && l.isHaveDetails()) {
                    saveLead(l);
                } else {
                    saveNDetailLead(l);
                }
                // Literature syncs for every lead, whatever the save step did.
                SaveLiterature(l);
                updateProgress();
            } else {
                break;
            }
        }
        syncComplete();
    }

    public void SaveLiterature(Lead l) {
        try {
            Map<String, String> params = paramsBuilder.syncLiterature(l);
            AppLogger.log("Save Literature Params : " + params);

            String resp = syncAPI.post(params);
            AppLogger.log("Save Literature Response : " + resp);
            if (resp != null) {
                LeadResponse leadResponse = new LeadResponse(context, "root");
                leadResponse.parse();
                Xml.parse(resp, leadResponse.getHandler());

                if (Utility.isOK(leadResponse.responseType)) {
                    Utility.isValid(leadResponse.responseMessage);
                }
            }
        } catch (Exception e) {
            l.isOnline = false;
            if (errorType != 0) {
                errorType = 1;
            }
        }
    }

    /**
     * offlineCounter drops for any non-null reply, OK or not. An IOException sets errorType 0, and
     * other exceptions set 1 unless 0 is already set. The finally block saves the lead in every
     * case.
     */
    private void saveLead(Lead l) {
        try {
            Map<String, String> params = paramsBuilder.createLeadParams(l);
            AppLogger.log("Save lead Params : " + params);
            String resp = syncAPI.post(params);
            if (resp != null) {
                LeadResponse leadResponse = new LeadResponse(context, "root");
                leadResponse.parse();
                Xml.parse(resp, leadResponse.getHandler());

                if (Utility.isOK(leadResponse.responseType) && Utility.isValid(leadResponse.responseMessage)) {
                    long scanKey = Utility.parseLong(leadResponse.responseMessage);
                    l.isInvalid = true;
                    if (scanKey > 0) {
                        l.scanKey = scanKey + "";
                        l.isInvalid = false;
                        l.isOnline = true;
                    }
                }
                offlineCounter--;
            }
        } catch (IOException e) {
            l.isOnline = false;
            errorType = 0;
        } catch (Exception e) {
            l.isOnline = false;
            if (errorType != 0) {
                errorType = 1;
            }
        } finally {
            leadDB.update(l);
        }
    }

    /*
    * Uploads the lead and, once the server returns a scan key, syncs its details.
    * */
    private void saveNDetailLead(Lead l) {
        try {
            syncAPI.timeout(60);
            String resp = syncAPI.post(paramsBuilder.createLeadParams(l));
            if (resp != null) {
                LeadResponse leadResponse = new LeadResponse(context, "root");
                leadResponse.parse();
                Xml.parse(resp, leadResponse.getHandler());

                if (Utility.isOK(leadResponse.responseType) && Utility.isValid(leadResponse.responseMessage)) {
                    long scanKey = Utility.parseLong(leadResponse.responseMessage);
                    l.isInvalid = true;
                    // The detail request is sent only for a positive key, after scanKey has been
                    // set on the lead passed to syncLeadDetail.
                    if (scanKey > 0) {
                        l.scanKey = scanKey + "";
                        l.isInvalid = false;
                        l.isOnline = true;

                        //Now update remaining lead detail informations.
                        String syncResp = syncAPI.post(paramsBuilder.syncLeadDetail(l));
                        LeadResponse detailResponse = new LeadResponse(context, "root");
                        detailResponse.parse();
                        Xml.parse(syncResp, detailResponse.getHandler());

                        // The counter drops only when the detail reply is OK. If it holds leads,
                        // Utility.copy gets the local lead and the first returned one; with none,
                        // the lead stays offline but valid. For example, if the first of 3 leads
                        // succeeds, the second hits an IOException and the third is rejected as
                        // invalid, offlineCounter ends at 1 and errorType at 0.
                        if (Utility.isOK(detailResponse.responseType)) {
                            if (detailResponse.leads.size() > 0) {
                                Utility.copy(l, detailResponse.leads.get(0));
                                l.isOnline = true;
                                l.isInvalid = false;
                            } else {
                                l.isOnline = false;
                                l.isInvalid = false;
                            }
                            offlineCounter--;
                        } else {
                            l.isOnline = false;
                            l.isInvalid = false;
                        }
                    }
                }
                else if (Utility.isInvalid(leadResponse)) {
                    // A reply that Utility.isInvalid accepts marks the lead invalid but online,
                    // and takes it out of the offline count.
                    l.isInvalid = true;
                    l.isOnline = true;
                    offlineCounter--;
                }
            }
        } catch (ProtocolException | UnknownHostException e) {
            // Both network catch blocks set the same state.
            l.isOnline = false;
            errorType = 0;
        } catch (IOException e) {
            l.isOnline = false;
            errorType = 0;
        } catch (Exception e) {
            l.isOnline = false;
            if (errorType != 0) {
                errorType = 1;
            }
        } finally {
            leadDB.update(l);
        }
    }

    void updateProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.incrementProgress(1);
        }
    }

    /**
     * XC_SYNC_PROCESS_COMPLETE is sent on every finish, cancelled or not. XC_COUNT_STATUS and the
     * listener call are skipped after a cancel because cancelSyncing has already reported.
     */
    void syncComplete() {
        context.sendBroadcast(new Intent("XC_SYNC_PROCESS_COMPLETE"));
        if (!isCancelled) {
            context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
            onSyncListener.onSyncComplete(offlineCounter, errorType);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
