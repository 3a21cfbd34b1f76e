/*
 * Downloads the follow-up email template with a POST and keeps one template row locally, updating
 * the stored row in place or inserting one when none exists. The body arrives with its angle
 * brackets escaped and is unescaped before anything is saved, and the username comes from
 * preferences. Fields are filled by EmailFollowUpProcessor_, and results go to
 * OnEmailFollowUpListener.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.mireto.activity.db.EmailTemplateDB;
import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.EmailTemplateResponse;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

public class EmailFollowUpProcessor {
  CPref_ pref;
  EmailTemplateDB emailTemplateDB;
  ParamsBuilder paramsBuilder;
  Context context;

  public void download(final OnEmailFollowUpListener listener) {
    new XMLApi().withContext(context)
        .requestParams(paramsBuilder.emailFollowUpParams())
        .parser(new EmailTemplateResponse(context, "root"))
        .onSuccess(new XMLApi.OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse response) {
            EmailTemplateResponse _response = (EmailTemplateResponse) response;
            // If parsing yields no template, no listener method is called at all.
            if (_response != null && _response.emailTemplate != null) {
              // This is the stored row, or null when none exists yet. It is read first so that an
              // existing row is updated rather than duplicated.
              EmailTemplate emailTemplate = emailTemplateDB.getRow();
              // Only &lt; and &gt; are unescaped; other entities stay as sent. For example
              // "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>". The body must be non-null at this
              // point.
              _response.emailTemplate.body = _response.emailTemplate.body.replaceAll("&lt;", "<");
              _response.emailTemplate.body = _response.emailTemplate.body.replaceAll("&gt;", ">");
              _response.emailTemplate.username = pref.email().get();

              // When Utility.isValid rejects the body, nothing is saved and the old template stays
              // in place, but onComplete is still called below.
              if(Utility.isValid(_response.emailTemplate.body)) {
                if (emailTemplate != null) {
                  // Fields are copied onto the stored object so that update works on the row
                  // already saved.
                  emailTemplate.body = _response.emailTemplate.body;
                  emailTemplate.subject = _response.emailTemplate.subject;
                  emailTemplate.serverID = _response.emailTemplate.serverID;
                  emailTemplate.username = _response.emailTemplate.username;
                  emailTemplateDB.update(emailTemplate);
                } else {
                  emailTemplateDB.insert(_response.emailTemplate);
                }
              }
              listener.onComplete();
            }
          }
        })
        .onFailure(new XMLApi.OnFailure() {
          @Override public void onFail(String error) {
            listener.onError("Not able to download Email Template" + "\n" + error);
          }
        })
        .executePost();
  }

    /* Interface Section */

  public interface OnEmailFollowUpListener {
    void onComplete();

    void onError(String error);
  }

}
