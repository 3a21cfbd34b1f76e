/*
 * Carries out the second step of an email unlock. It shows the address the code went to and takes
 * the code the user typed. After the user confirms device deactivation, it posts the code to
 * callbackUrl; on an OK reply it posts an unlock request with uname and pass and restarts at
 * Login_ in a new task. The "cannot find code" link and the invalid-code dialog both call
 * getCallbackUrl, which requests a fresh email and replaces callbackUrl. The later steps depend on
 * that field.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.loopj.android.http.RequestParams;
import com.mireto.activity.R;
import com.mireto.activity.comp.MovementMethod;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.net.XMLApi.OnSuccess;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.EmailNotificationResponse;
import com.mireto.activity.util.Utility;

public class UnlockByEmailActivity extends Base {

  Toolbar toolbar;

  TextView txtMessage3;
  TextView txtUnlockCode;
  TextView txtClickHere;
  LinearLayout root;
  EditText edtRequestCode;

  /**
   * Mirror the values the previous screen sends as extras. email must be non-null before init
   * runs, because init upper-cases it.
   */
  String email;
  String name;
  String uname;
  String pass;

  /**
   * Base URL that submitRequestCode appends the code to. getCallbackUrl overwrites it whenever a
   * new notification arrives.
   */
  String callbackUrl;

  void init(){
    toolbar.setTitle("");
    ((TextView)toolbar.findViewById(R.id.title_tw))
        .setText("Login");
    toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
    toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    // The email address is upper-cased and formatted into the string resource before the HTML is
    // parsed.
    txtUnlockCode.setText(Html.fromHtml(getResources().getString(R.string.unlock_code_was_sent, email.toUpperCase())));
    txtMessage3.setText(Html.fromHtml(getResources().getString(R.string.contact_support_message)));
    SpannableString spannableString = new SpannableString(getResources().getString(R.string.cannot_find_unlock_code));
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override public void onClick(View widget) {
        getCallbackUrl();
      }

      // Only defers to the default drawing, so the link keeps the standard ClickableSpan styling.
      @Override public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
      }
    };
    // The tail of the message acts as a link that requests a new code
    spannableString.setSpan(clickableSpan, spannableString.length() - 11, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Same range as the click span: from length-11 up to length-1 exclusive, which is ten
    // characters stopping before the last one. For a 40-character string that is indices 29 to 38.
    // The string must be at least 11 characters long, or the start index goes negative.
    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), spannableString.length() - 11, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A movement method is needed for taps on the TextView to reach the ClickableSpan.
    txtClickHere.setMovementMethod(MovementMethod.getInstance());
    txtClickHere.setText(spannableString);
  }

  /**
   * Only an empty field is rejected; a code made of spaces passes the check and goes to the
   * confirmation dialog.
   */
  void btnSubmit() {
    if (edtRequestCode.getText().toString().isEmpty()) {
      messageUtil.showMessage("Error", "Code Required.");
    }
    else {
      askPermissionToDeactivate();
    }
  }

  /**
   * Confirms deactivation before the code is sent. The dialog can't be dismissed by tapping
   * outside it, so the user must choose Continue or Cancel.
   */
  private void askPermissionToDeactivate() {
    new Builder(UnlockByEmailActivity.this)
        .title("DEACTIVATE DEVICE")
        .content(getString(R.string.deactivate_message))
        .positiveText("Continue")
        .negativeText("Cancel")
        .theme(Theme.LIGHT)
        .cancelable(false)
        .onPositive(new SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            submitRequestCode();
          }
        })
        .onNegative(new SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
          }
        })
        .show();
  }

  /**
   * Repeats the previous screen's email-notification request, using the stored name instead of a
   * text field. Here a reply only refreshes callbackUrl and opens no new screen.
   */
  public void getCallbackUrl(){

    new XMLApi()
        .withContext(UnlockByEmailActivity.this)
        .requestParams(paramsBuilder.emailNotification(name, uname, pass))
        .parser(new EmailNotificationResponse("root"))
        .onSuccess(new OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse rawResponse) {
            EmailNotificationResponse xmlResponse = (EmailNotificationResponse)rawResponse;
            if (Utility.isOK(rawResponse.responseType)) {
              if (Utility.isEqual("NOTLOGGEDIN", rawResponse.responseMessage)) {
                messageUtil.snackBar(root, getString(R.string.logged_in_already_locked));
              }
            }

            if (xmlResponse.emailNotification != null) {
              callbackUrl = xmlResponse.emailNotification.callbackUrl;
            }
          }
        }).executePost();
  }

  /**
   * Posts to callbackUrl with the code added as "&code=", so the URL must already have a query
   * string. Uri.encode escapes the code; for example "12 34" becomes "12%2034". The params add
   * only format=xml.
   */
  public void submitRequestCode() {
    RequestParams params = new RequestParams();
    params.add("format", "xml");

    new XMLApi()
        .withContext(UnlockByEmailActivity.this)
        .parser(new BaseXmlResponse("root"))
        .requestParams(params)
        .onSuccess(new OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse rawResponse) {
            // A non-OK reply counts as a wrong code. An OK reply with NOTLOGGEDIN shows a snackbar
            // and stops. Any other OK reply goes on to the unlock request.
            if (!Utility.isOK(rawResponse.responseType)) {
              invalidCodeDialog();
            }
            else {
              if (Utility.isEqual("NOTLOGGEDIN", rawResponse.responseMessage)) {
                messageUtil.snackBar(root, getString(R.string.logged_in_already_locked));
              }
              else {
                unlockCall();
              }
            }
          }
        })
        .executePost(callbackUrl + "&code=" + Uri.encode(edtRequestCode.getText().toString()));
  }

  /**
   * Sends the unlock for the stored credentials. The three flags clear the existing task, so Back
   * from Login_ can't return to the unlock screens.
   */
  void unlockCall() {
    new XMLApi()
        .withContext(UnlockByEmailActivity.this)
        .requestParams(paramsBuilder.unlockParams(uname, pass))
        .parser(new BaseXmlResponse("root"))
        .onSuccess(new OnSuccess() {
          @Override public void onSuccess(BaseXmlResponse rawResponse) {
            // Compares the type directly, ignoring case, instead of using Utility.isOK as the
            // other handlers do.
            if (rawResponse.responseType.equalsIgnoreCase("OK")) {
              Intent intent = new Intent(UnlockByEmailActivity.this, Login_.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            }
          }
        }).executePost();
  }

  /**
   * The button roles are reversed: the negative button, "Request Code", asks for a new email and
   * callbackUrl, while the positive button, "Cancel", only dismisses.
   */
  private void invalidCodeDialog() {
    new Builder(UnlockByEmailActivity.this)
        .title("INVALID CODE")
        .content(getString(R.string.invalid_code))
        .negativeText("Request Code")
        .positiveText("Cancel")
        .theme(Theme.LIGHT)
        .cancelable(false)
        .onNegative(new SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            getCallbackUrl();
          }
        })
        .onPositive(new SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
          }
        })
        .show();
  }
}
