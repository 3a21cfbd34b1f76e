/*
 * Lets a user whose account is locked ask for access by one of two routes. init sets up the
 * toolbar and three HTML messages. getCallbackUrl posts an email-notification request built from
 * the typed name and the stored credentials. When the reply carries a notification, it forwards
 * the address, callback URL, name and credentials to UnlockByEmailActivity_. requestPushUnlock
 * posts a push-unlock request and, once an operation ID comes back, shows a blocking dialog whose
 * Continue button closes the screen. Both requests read uname and pass, so these fields must hold
 * values before either call runs.
 */
package com.mireto.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.net.XMLApi.OnSuccess;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.EmailNotificationResponse;
import com.mireto.activity.response.PushNotificationResponse;
import com.mireto.activity.util.Utility;

public class UnlockAccountActivity extends Base {

  Toolbar toolbar;

  TextView txtMessage;
  TextView txtMessage2;
  TextView txtMessage3;
  EditText edtName;
  LinearLayout root;

  /**
   * Login credentials sent with both server requests and passed on to the email unlock screen.
   */
  String uname;
  String pass;

  /**
   * Blanks the toolbar's own title, sets the custom title view to "Login", and hides its status
   * and username views. The three resource strings go through Html.fromHtml, so any markup in them
   * renders as styled text.
   */
  void init(){
    toolbar.setTitle("");
    ((TextView)toolbar.findViewById(R.id.title_tw))
        .setText("Login");
    toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
    toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    txtMessage.setText(Html.fromHtml(getResources().getString(R.string.request_access_by_submitting)));
    txtMessage2.setText(Html.fromHtml(getResources().getString(R.string.create_new_account_message)));
    txtMessage3.setText(Html.fromHtml(getResources().getString(R.string.contact_support_message)));
  }

  /**
   * Opens Register_ only; it makes no server request.
   */
  void layEmailRequest() {
    startActivity(new Intent(this, Register_.class));
  }

  void layPushNotification() {
    requestPushUnlock();
  }

  /**
   * Hides the soft keyboard for the window that holds the given view; flag 0 requests no special
   * hide mode.
   */
  void hideKeyboard(View v){
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  /**
   * Requests an email notification for the name typed in edtName. On success it hands everything
   * the next screen needs over as Intent extras.
   */
  public void getCallbackUrl(){

    new XMLApi()
        .withContext(UnlockAccountActivity.this)
        .requestParams(paramsBuilder.emailNotification(edtName.getText().toString(), uname, pass))
        .parser(new EmailNotificationResponse("root"))
        .onSuccess(new OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse rawResponse) {
            EmailNotificationResponse xmlResponse = (EmailNotificationResponse)rawResponse;

            // A NOTLOGGEDIN message only adds a snackbar; handling goes on, so the screen can
            // still move on below if a notification was parsed.
            if (Utility.isOK(rawResponse.responseType)) {
              if (Utility.isEqual("NOTLOGGEDIN", rawResponse.responseMessage)) {
                messageUtil.snackBar(root, getString(R.string.logged_in_already_locked));
              }
            }

            // Navigation happens only when the reply held an email notification. The extra keys
            // must match the ones UnlockByEmailActivity reads.
            if (xmlResponse.emailNotification != null) {
              startActivity(new Intent(UnlockAccountActivity.this, UnlockByEmailActivity_.class)
                  .putExtra("email", xmlResponse.emailNotification.sendTo)
                  .putExtra("callbackUrl", xmlResponse.emailNotification.callbackUrl)
                  .putExtra("name", edtName.getText().toString())
                  .putExtra("uname", uname)
                  .putExtra("pass", pass));
            }
          }
        }).executePost();
  }

  /**
   * Asks the server to send a push unlock request for the stored credentials.
   */
  public void requestPushUnlock(){

    new XMLApi()
        .withContext(UnlockAccountActivity.this)
        .requestParams(paramsBuilder.requestPushUnlock(uname, pass))
        .parser(new PushNotificationResponse("root"))
        .onSuccess(new OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse rawResponse) {
            PushNotificationResponse xmlResponse = (PushNotificationResponse)rawResponse;

            // The dialog needs both a parsed notification and an operation ID; otherwise the reply
            // produces no visible result.
            if (xmlResponse.emailNotification != null && xmlResponse.emailNotification.operationID != null) {
              sentNotificationDialog();
            }
          }
        }).executePost();
  }

  /**
   * Made non-cancelable, so the only way out is Continue, which dismisses the dialog and finishes
   * this activity.
   */
  private void sentNotificationDialog() {
    new Builder(UnlockAccountActivity.this)
        .title("ACCESS REQUESTED")
        .content(getString(R.string.unlock_notification_sent_msg))
        .positiveText("Continue")
        .theme(Theme.LIGHT)
        .cancelable(false)
        .onPositive(new SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
            finish();
          }
        })
        .show();
  }
}
