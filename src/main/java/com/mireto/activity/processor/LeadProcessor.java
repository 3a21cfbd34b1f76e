/*
 * Sends a scanned lead to the server when live sync is on and stores the outcome on the lead; when
 * live sync is off it only marks the lead offline and saves it. Each server outcome calls one
 * listener method, writes failures to the logs table, and may auto-print the lead. After a reply
 * or a failure, the code updates the internet and live-sync preferences and broadcasts count and
 * connection status intents. A network failure switches live sync off, so later calls take the
 * offline branch until the preference is set again.
 */
package com.mireto.activity.processor;

import android.content.Context;
import android.content.Intent;

import com.mireto.activity.comp.PrintUtil;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.Logs;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;

import org.json.JSONObject;

public class LeadProcessor {
  CPref_ pref;
  ParamsBuilder paramsBuilder;
  LeadDB leadDB;
  PrintUtil printUtil;
  LogsDB logsDB;
  Context context;

  /**
   * Every path saves with leadDB.update, never insert. isShowProgress only matters when live sync
   * is on.
   */
  public void process(boolean isShowProgress, final Lead lead, final LeadProcessorListener listener) {

    if (pref.isLiveSync().get()) {
      new XMLApi().withContext(context)
          .requestParams(paramsBuilder.scanBadgeParams(lead))
          .parser(new LeadResponse(context, "root"))
          .progress(isShowProgress)
          .onSuccess(new XMLApi.OnSuccess() {
            @Override public void onSuccess(BaseXmlResponse response) {
              LeadResponse lr = (LeadResponse) response;
              Lead newLead = null;
              if (Utility.isValidResponseType(lr) && Utility.isValid(lr.leads)) {
                //Response OK
                newLead = lr.leads.get(0);
                newLead.lNameChar = lead.lNameChar;
                newLead.username = lead.username;
                newLead.id = lead.id;
                newLead.isOnline = true;
                newLead.licenseKey = lead.licenseKey;
                newLead.allowDupes = lead.allowDupes;
                newLead.isManualScan = lead.isManualScan;
                newLead.scannedLocalTime = lead.scannedLocalTime;
                newLead.scanUTC = lead.scanUTC;
                saveLead(newLead);
                listener.onSuccess();
              } else if (Utility.isValidResponseType(response) && Utility.isValidLR(lr)) {

                // There is no lead list here, but the reply is still accepted. The message goes
                // through Utility.parseInt and is stored back as text in scanKey.
                lead.isOnline = true;
                lead.isInvalid = false;
                lead.scanKey = "" + Utility.parseInt(response.responseMessage);
                saveLead(lead);
                listener.onSuccess();

              } else if (Utility.isNotLoggedIn(response.responseMessage)) {
                // Not logged in: the request and response go to the log and to the logs table, the
                // lead is saved unchanged, and onNotLoggedIn is called.
                LogWriter.log(paramsBuilder.scanBadgeParams(lead).toString());
                LogWriter.log("Response: " + response.toString());
                // Building the JSON entry can throw. The error is only printed, so the lead is
                // still saved and the listener is still called.
                try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("Request", paramsBuilder.scanBadgeParams(lead).toString());
                  jsonObject.put("Response", response.toString());
                  createLog("Server Error", jsonObject.toString(), lead.badge);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                saveLead(lead);
                listener.onNotLoggedIn();
              } else {
                LogWriter.log("Parameters: {" + paramsBuilder.scanBadgeParams(lead).toString() + "}");
                LogWriter.log("Response: " + response.toString());
                try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("Request", paramsBuilder.scanBadgeParams(lead).toString());
                  jsonObject.put("Response", response.toString());
                  createLog("Server Error", jsonObject.toString(), lead.badge);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                // Any other reply marks the lead as invalid and offline before it is saved.
                lead.isOnline = false;
                lead.isInvalid = true;
                saveLead(lead);
                listener.onInvalidLead();
              }
              // This runs after every reply branch, since any reply shows the server was reached.
              pref.edit().isInternet().put(true).apply();
              // The server's lead is printed when one came back; otherwise the local lead is
              // printed.
              printLead(newLead == null ? lead : newLead);
              context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
              context.sendBroadcast(new Intent("XC_INTERNET_STATUS"));
            }
          })
          .onFailure(new XMLApi.OnFailure() {
            @Override public void onFail(String error) {
              // The lead is saved and the listener is told before logging, so a logging error
              // cannot block either step.
              lead.isOnline = false;
              saveLead(lead);
              listener.onInternetError(error);

              try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Request", paramsBuilder.scanBadgeParams(lead).toString());
                jsonObject.put("Response", error);
                createLog("Server Error", jsonObject.toString(), lead.badge);
              } catch (Exception e) {
                e.printStackTrace();
              }

              // Turning live sync off here sends later process calls down the offline branch.
              pref.edit()
                  .isLiveSync()
                  .put(false)
                  .isInternet()
                  .put(false)
                  .apply();
              printLead(lead);
              context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
              context.sendBroadcast(new Intent("XC_INTERNET_STATUS"));
            }
          })
          .executePost();
    } else {
      //------------- Non-Live Sync -----------
      lead.isOnline = false;
      // Offline branch: no request is sent and no broadcast is made. The lead is saved as offline,
      // printed if enabled, and reported as a success.
      leadDB.update(lead);
      printLead(lead);
      listener.onSuccess();
    }
  }

  void saveLead(Lead lead) {
    leadDB.update(lead);
  }

  void printLead(final Lead lead) {
    // Printing happens only when both auto-print and printer-enabled are set.
    if (pref.isAutoPrint().get() && pref.isPrinterEnabled().get())
      printUtil.print(false, lead);
  }

  /**
   * Adds one row to the logs table. data holds the JSON request/response pair, and badge links the
   * row to the scanned lead.
   */
  private void createLog(String category, String data, String badge) {
    Logs log = Logs.getInstance(category);
    log.badge = badge;
    log.error = data;
    logsDB.insert(log);
  }

  /* Interface Section */

  public interface LeadProcessorListener {
    void onSuccess();

    void onInvalidLead();

    /**
     * Receives the raw failure text passed in by XMLApi.
     */
    void onInternetError(String error);

    void onNotLoggedIn();
  }
}
