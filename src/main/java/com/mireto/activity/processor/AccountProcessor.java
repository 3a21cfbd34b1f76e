/*
 * Downloads the account record with a POST, keeps it as the stored account, and moves the Urban
 * Airship channel tag from the previous record's show code to the new one. The collaborator fields
 * are filled in by the AccountProcessor_ subclass before download is called. Results are reported
 * through OnAccountInfoListener.
 */
package com.mireto.activity.processor;

import android.content.Context;

import com.urbanairship.UAirship;
import com.mireto.activity.db.AccountDB;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.AccountInfoResponse;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.CPref_;

public class AccountProcessor {
  CPref_ pref;
  ParamsBuilder paramsBuilder;
  AccountDB accountDB;
  Context context;

  public void download(final OnAccountInfoListener listener) {
    new XMLApi().withContext(context)
        .requestParams(paramsBuilder.accountInfoParams())
        .parser(new AccountInfoResponse("root"))
        .onSuccess(new XMLApi.OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse response) {
            AccountInfoResponse _response = (AccountInfoResponse) response;
            // A null parse result or a missing account block ends quietly: neither onComplete nor
            // onError is called.
            if (_response != null && _response.accountInfo != null) {
              // The old record is read before the delete below so that its tag can still be
              // removed.
              AccountInfo oldAccountInfo = accountDB.find();
              if (oldAccountInfo != null) {
                UAirship.shared().getChannel().editTags().removeTag(oldAccountInfo.showCode).apply();
              }
              UAirship.shared().getChannel().editTags().addTag(_response.accountInfo.showCode).apply();
              // Username and license key come from preferences, not from the response.
              _response.accountInfo.username = pref.email().get();
              _response.accountInfo.licenseKey = pref.lockedLicense().get();
              // Clearing before inserting replaces the stored account instead of adding a second
              // one.
              accountDB.delete();
              accountDB.insert(_response.accountInfo);
              listener.onComplete();
              // The validate-scan flag is stored after onComplete runs, so a listener reading it
              // inside onComplete still sees the previous value.
              pref.isValidateScan().put(_response.accountInfo.validateScan);
            }
          }
        })
        .onFailure(new XMLApi.OnFailure() {
          @Override public void onFail(String error) {
            listener.onError("Not able to download Account Info" + "\n" + error);
          }
        })
        .executePost();
  }


    /* Interface Section */

  public interface OnAccountInfoListener {
    void onComplete();

    void onError(String error);
  }

}
