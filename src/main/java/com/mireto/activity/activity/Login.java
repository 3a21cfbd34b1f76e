/*
 * Signs a user in and routes them by the server's answer. login_btn posts the typed email and
 * password through JSONApi; on success it replaces all stored preferences with the new session and
 * opens the licence list or the licence scanner, depending on whether the licence table has rows.
 * A locked-account answer opens the unlock screen, and anything else shows an error.
 * forgot_password_tw posts the email through XMLApi and reports the outcome.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mireto.activity.R;
import com.mireto.activity.db.LicenseDB;
import com.mireto.activity.net.JSONApi;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LoginResponse;
import com.mireto.activity.util.Utility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Sign-in of a logged-out user. A successful login stores the same preferences as Register and
 * goes on to the licence screens; an account locked on another device goes to the unlock screen.
 */
@EActivity(R.layout.login)
public class Login extends Base {

    @ViewById
    Toolbar toolbar;
    @ViewById
    LinearLayout root;
    @ViewById
    EditText email_ed;
    @ViewById
    EditText password_ed;
    @Bean
    LicenseDB licenseDB;

    @AfterViews
    void init() {
        // The toolbar's own title is blanked so only the custom title_tw text shows; the status
        // and user name views stay hidden while nobody is signed in.
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Login");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        email_ed.setText(pref.email().get());
    }

    @Click
    void login_btn() {
        // The email is trimmed but the password is sent exactly as typed, so spaces in it count.
        final String email = email_ed.getText().toString().trim();
        final String password = password_ed.getText().toString();
        if (!Utility.isValid(email) || !Utility.isValid(password)) {
            messageUtil.snackBar(root, getString(R.string.all_fields_required));
            return;
        }
        new JSONApi<LoginResponse>().withContext(this)
                .requestParams(paramsBuilder.loginParams(email, password))
                .parser(LoginResponse.class)
                .onSuccess(new JSONApi.OnSuccess<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        if (Utility.isValid(response)) {
                            // Clearing first drops every value of any earlier session, so nothing
                            // from a previous account survives the new login.
                            pref.edit().clear().apply();
                            pref.edit()
                                    .isLoggedIn().put(true)
                                    .unqieID().put(response.responseMessage)
                                    .email().put(email)
                                    .password().put(password)
                                    .apply();
                            // An empty licence table opens the scanner with IS_SHOW_LOGOUT set to
                            // true, which ScanLicense_ reads into isShowLogout.
                            if (licenseDB.getCount() > 0) {
                                startActivity(new Intent(Login.this, Licenses_.class));
                            } else {
                                startActivity(new Intent(Login.this, ScanLicense_.class).putExtra("IS_SHOW_LOGOUT", true));
                            }
                            // Only a successful login finishes this screen; the locked and error
                            // branches leave it on the back stack.
                            finish();
                        } else if (response != null && "ALREADYLOCKED".equalsIgnoreCase(response.responseDetail)) {
                            // ALREADYLOCKED is matched ignoring case; the credentials travel as
                            // the uname and pass extras that UnlockAccountActivity_ reads back.
                            startActivity(new Intent(Login.this, UnlockAccountActivity_.class)
                                    .putExtra("uname", email)
                                    .putExtra("pass", password));
                        } else {
                            messageUtil.snackBar(root, Utility.getError(response));
                        }
                    }
                })
                .executePost();
    }

    @Click
    void register_btn() {
        startActivity(new Intent(this, Register_.class));
    }

    @Click
    void forgot_password_tw() {
        String email = email_ed.getText().toString().trim();
        if (!Utility.isEmail(email)) {
            messageUtil.snackBar(root, getString(R.string.invalid_email));
            return;
        }
        new XMLApi().withContext(this)
                .requestParams(paramsBuilder.forgotPasswordParams(email))
                .parser(new BaseXmlResponse("root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse response) {
                        // Checked in order: an OK responseType shows the server's responseDetail,
                        // a responseMessage containing NOUSER (a case-sensitive substring test)
                        // shows the local no-account text, and any other reply shows
                        // responseMessage as it came.
                        if (Utility.isOK(response.responseType)) {
                            messageUtil.snackBar(root, response.responseDetail);
                        } else if (response.responseMessage != null && response.responseMessage.indexOf("NOUSER") > -1) {
                            messageUtil.snackBar(root, getString(R.string.no_account_with_email));
                        } else {
                            messageUtil.snackBar(root, response.responseMessage);
                        }
                    }
                })
                .executePost();
    }
}
