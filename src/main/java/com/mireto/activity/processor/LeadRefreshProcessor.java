/*
 * Re-sends a stored lead to the server and returns the refreshed lead through
 * OnLeadRefreshListener. A lead whose scan key is already positive goes straight to the
 * async-create request. Otherwise a scan request is sent first; when it returns lead details,
 * those are merged with the local answers and passed to the async-create request in getLeadDetail.
 * Replies and failures that are handled set live sync and internet to the same value and broadcast
 * the status.
 */
package com.mireto.activity.processor;

import android.content.Context;
import android.content.Intent;

import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;

public class LeadRefreshProcessor {
  CPref_ pref;
  ParamsBuilder paramsBuilder;
  LeadDB leadDB;
  Context context;

  public void refresh(final boolean isShowProgress, final Lead lead, final OnLeadRefreshListener listener) {
    // A positive value from Utility.parseInt takes the async-create path; a scan key of zero or
    // less takes the normal scan path.
    if (Utility.parseInt(lead.scanKey) > 0) {
      //Async Create
      new XMLApi().withContext(context)
          .requestParams(paramsBuilder.asyncCreateLeadParams(lead))
          .parser(new BaseXmlResponse("root"))
          .progress(isShowProgress)
          .onSuccess(new XMLApi.OnSuccess() {
            @Override public void onSuccess(BaseXmlResponse response) {
              // A reply that is not OK, or that has no message, calls no listener method and
              // leaves the status preferences unchanged.
              if (Utility.isOK(response.responseType) && Utility.isValid(response.responseMessage)) {
                long sk = Utility.parseLong(response.responseMessage);
                // The lead is marked invalid first and cleared only when the key is positive. A
                // message that parses to 0 leaves it invalid; one that parses to 905 sets scanKey
                // to "905" and marks the lead online.
                lead.isInvalid = true;
                if (sk > 0) {
                  lead.scanKey = "" + sk;
                  lead.isInvalid = false;
                  lead.isOnline = true;
                } else {
                  LogWriter.log("Parameter: {" + paramsBuilder.scanBadgeParams(lead).toString() + "}");
                  LogWriter.log("Response: " + response.toString());
                }
                // complete is called in both cases, so the caller must read isInvalid to tell them
                // apart.
                listener.complete(lead);
                setInternetStatus(true);
              }
            }
          })
          .onFailure(new XMLApi.OnFailure() {
            @Override public void onFail(String error) {
              // On failure, the lead is only marked offline and returned through complete.
              // setInternetStatus(false) also switches live sync off.
              lead.isOnline = false;
              listener.complete(lead);
              setInternetStatus(false);
            }
          })
          .executePost();
    } else {
      //Normal Scan
      new XMLApi().withContext(context)
          .requestParams(paramsBuilder.scanBadgeParams(lead))
          .parser(new LeadResponse(context, "root"))
          .onSuccess(new XMLApi.OnSuccess() {
            @Override public void onSuccess(BaseXmlResponse response) {
              LeadResponse lr = (LeadResponse) response;
              if (Utility.isValidResponseType(lr) && Utility.isValid(lr.leads)) {
                // The server's lead replaces the local one, with the local id, owner, license,
                // dupes flag and scan times copied over.
                Lead newLead = lr.leads.get(0);
                newLead.lNameChar = lead.lNameChar;
                newLead.username = lead.username;
                newLead.id = lead.id;
                newLead.isOnline = true;
                newLead.licenseKey = lead.licenseKey;
                newLead.allowDupes = lead.allowDupes;
                newLead.scannedLocalTime = lead.scannedLocalTime;
                newLead.scanUTC = lead.scanUTC;
                // The stored lead's own answers are what is resent.
                newLead.notes = lead.notes;
                newLead.rating = lead.rating;
                newLead.qualifiers = lead.qualifiers;
                newLead.attachments = lead.attachments;
                // The merged lead goes on to the async-create request, and status preferences are
                // set there. The count broadcast below is sent before that reply arrives.
                getLeadDetail(isShowProgress, newLead, listener);
                context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
              } else if (Utility.isValidResponseType(response) && Utility.isValidLR(lr)) {
                // There is no lead list, but the reply is accepted, so its message is stored as
                // the scan key.
                lead.isOnline = true;
                lead.isInvalid = false;
                lead.scanKey = "" + Utility.parseInt(response.responseMessage);
                listener.complete(lead);
                context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
                setInternetStatus(true);
              } else if (Utility.isNotLoggedIn(response.responseMessage)) {
                // Not logged in still counts as reaching the server. The lead is returned
                // unchanged through complete, and status is set to true.
                LogWriter.log("Parameter: {" + paramsBuilder.scanBadgeParams(lead).toString() + "}");
                LogWriter.log("Response: " + response.toString());
                listener.complete(lead);
                context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
                setInternetStatus(true);
              } else {
                // Any other reply marks the lead invalid and offline and reports it through
                // invalid.
                lead.isOnline = false;
                lead.isInvalid = true;
                listener.invalid(lead);
                LogWriter.log("Parameter: {" + paramsBuilder.scanBadgeParams(lead).toString() + "}");
                LogWriter.log("Response: " + response.toString());
                context.sendBroadcast(new Intent("XC_COUNT_STATUS"));
                setInternetStatus(true);
              }
            }
          })
          .onFailure(new XMLApi.OnFailure() {
            @Override public void onFail(String error) {
              lead.isOnline = false;
              listener.complete(lead);
              setInternetStatus(false);
            }
          })
          .executePost();
    }
  }

  /**
   * Sends the async-create request for a lead merged in refresh. Unlike the direct path in
   * refresh, a non-positive key is reported through invalid rather than complete.
   */
  void getLeadDetail(boolean isShowProgress, final Lead lead, final OnLeadRefreshListener listener) {
    new XMLApi().withContext(context)
        .requestParams(paramsBuilder.asyncCreateLeadParams(lead))
        .parser(new BaseXmlResponse("root"))
        .progress(isShowProgress)
        .onSuccess(new XMLApi.OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse response) {
            if (Utility.isOK(response.responseType) && Utility.isValid(response.responseMessage)) {
              long sk = Utility.parseLong(response.responseMessage);
              // This starts as invalid and is cleared only for a positive key; for example, a
              // message parsing to 0 goes to invalid.
              lead.isInvalid = true;
              if (sk > 0) {
                lead.scanKey = "" + sk;
                lead.isInvalid = false;
                lead.isOnline = true;
                listener.complete(lead);
              } else {
                listener.invalid(lead);
              }
              setInternetStatus(true);
            }
          }
        })
        .onFailure(new XMLApi.OnFailure() {
          @Override public void onFail(String error) {
            lead.isOnline = false;
            listener.complete(lead);
            setInternetStatus(false);
          }
        })
        .executePost();
  }

  /**
   * Writes the same value to both the live-sync and internet preferences, then broadcasts. A false
   * value makes later LeadProcessor.process calls take the offline branch.
   */
  void setInternetStatus(boolean status) {
    pref.edit().isLiveSync().put(status).isInternet().put(status).apply();
    context.sendBroadcast(new Intent("XC_INTERNET_STATUS"));
  }

  /* Interface Section */

  public interface OnLeadRefreshListener {
    /**
     * Receives the lead after a success, a network failure or a not-logged-in reply. Its isOnline
     * and isInvalid flags show which of these happened.
     */
    void complete(Lead lead);

    void invalid(Lead lead);
  }

}
