/*
 * Lets the user type or camera-scan a license key, sends it to the server through XMLApi, and acts
 * on the reply. Two extras set the flow: isShowLogout picks the layout and whether the logout menu
 * exists, and isFromLicense decides what an accepted key does. If isFromLicense is true, the
 * license goes back to the caller as a result. Otherwise the app starts its first run: data
 * downloads, then the instructions or Home screen. A scanned key comes back from the Scanner
 * activity through onActivityResult and goes to addLicense, the same method the typed key uses.
 * Logout sends two requests in a row, unlock and then logout.
 */
package com.mireto.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.mireto.activity.R;
import com.mireto.activity.db.LicenseDB;
import com.mireto.activity.model.License;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.EmailFollowUpProcessor;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.VIPProcessor;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.ScanLicenseResponse;
import com.mireto.activity.util.Utility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity
public class ScanLicense extends Base {

    static final int REQUEST_SCAN = 101;

    /**
     * Request code for the camera permission; onRequestPermissionsResult checks it.
     */
    static final int REQUEST_CAMERA = 103;

    @ViewById
    EditText license_ed;

    @ViewById
    Toolbar toolbar;

    @Bean
    LicenseDB licenseDB;

    @Bean
    QualifierProcessor qualifierProcessor;

    @Bean
    AccountProcessor accountProcessor;

    @Bean
    VIPProcessor vipProcessor;

    @Bean
    EmailFollowUpProcessor emailFollowUpProcessor;

    @Extra("FROM_LICENSE")
    Boolean isFromLicense = false;

    @Extra("IS_SHOW_LOGOUT")
    Boolean isShowLogout = false;

    @ViewById(R.id.scan_root)
    LinearLayout root;

    /**
     * The last license the server accepted; addLicense sets it and sends it on from there.
     */
    License license;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout with the logout menu is used when logout is offered
        if (isShowLogout)
            setContentView(R.layout.scan_license_with_logout);
        else
            setContentView(R.layout.scan_license);
    }

    /**
     * Runs after setContentView in onCreate has bound the views, so the toolbar and fields here
     * are already set.
     */
    @AfterViews
    void init() {

        toolbar.setTitle("");

        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Scan License");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        ((TextView) toolbar.findViewById(R.id.username_tw)).setVisibility(View.GONE);

        setSupportActionBar(toolbar);

        // The status text and color are set every time, but status_tw was hidden above and only
        // the isFromLicense branch shows it again.
        if (pref.isInternet().get()) {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("Online");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(0xff00ff00);
        } else {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("offline");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(0xffff0000);

        }

        if (isFromLicense) {

            toolbar.findViewById(R.id.status_tw).setVisibility(View.VISIBLE);

            // Shows the up arrow only when this screen was opened from the license list; the
            // listener below sends the user back to the parent activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NavUtils.navigateUpFromSameTask(ScanLicense.this);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu, and so the action_logout item, exists only in the logout variant.
        if (isShowLogout)
            getMenuInflater().inflate(R.menu.scan_license, menu);

        // Returning true shows the menu; without the inflate it is simply empty, so no logout item
        // appears.
        return true;
    }

    @OptionsItem(R.id.action_logout)
    void actionLogout() {
        // Starts the unlock-then-logout sequence; the result depends on the server replies.
        logout();
    }

    @Click(R.id.submit_btn)
    void submit_btn() {
        // Only a truly empty field is rejected here; text that is only spaces still goes to the
        // server.
        if (!license_ed.getText().toString().isEmpty()) {
            addLicense(license_ed.getText().toString());
        } else
            messageUtil.snackBar(root, getString(R.string.license_key_required));
    }

    @Click(R.id.scan_btn)
    void scan_btn() {

        boolean permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!permission) {
            // The user's answer comes back in onRequestPermissionsResult with REQUEST_CAMERA.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

        } else {
            // Scanner_ is the generated subclass of Scanner; its result comes back to scanResult
            // under REQUEST_SCAN.
            Intent i = new Intent(this, Scanner_.class);

            startActivityForResult(i, REQUEST_SCAN);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA) {

            // A grant calls scan_btn again, which checks the permission again before opening the
            // scanner; a denial only shows why the scanner can't open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                scan_btn();

            } else {

                messageUtil.showToast("The app was not allowed to access camera. Hence, it cannot function properly. " +
                        "Please consider granting it this permission");
            }

        }
    }

    @OnActivityResult(REQUEST_SCAN)
    void scanResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Scanner puts the decoded text under "RESULT"; a cancelled scan or a missing extra
            // adds nothing.
            String license = data.getStringExtra("RESULT");

            if (license != null)
                addLicense(license);
        }
    }

    /**
     * Posts the key with the addToDeviceWithShowInfo params and parses the reply as a
     * ScanLicenseResponse. The reply is handled in onSuccess: either an error message, or a stored
     * license with a follow-up step.
     */
    void addLicense(final String licenseStr) {

        new XMLApi()
                .withContext(this)
                .requestParams(paramsBuilder.addToDeviceWithShowInfo(licenseStr))
                .parser(new ScanLicenseResponse("root", pref.email().get()))

                .onSuccess(new XMLApi.OnSuccess() {

                    @Override
                    public void onSuccess(BaseXmlResponse response_) {

                        ScanLicenseResponse response = (ScanLicenseResponse) response_;

                        // Error replies are checked in this order: NOTVALID shows the
                        // invalid-license text, NONEAVAILABLE the no-seats text, and NOTLOGGEDIN
                        // the logged-out text. Any other message that passes Utility.isValid is
                        // shown as sent. An ERROR reply whose message fails Utility.isValid shows
                        // nothing.
                        if (Utility.isValid(response.responseType) && response.responseType.equalsIgnoreCase("ERROR")) {

                            if (Utility.isValid(response.responseMessage) && response.responseMessage.equalsIgnoreCase("NOTVALID")) {

                                messageUtil.snackBar(root, getString(R.string.invalid_license));

                            } else {
                                if (response.responseType.equalsIgnoreCase("ERROR") && "NONEAVAILABLE".equalsIgnoreCase(response.responseMessage)) {

                                    messageUtil.snackBar(root, "No seats available. Please purchase additional licenses to continue.");

                                } else if (Utility.isValid(response.responseMessage)) {
                                    if (response.responseMessage.equalsIgnoreCase("NOTLOGGEDIN")) {
                                        messageUtil.snackBar(root, getString(R.string.you_are_logged_out));

                                    } else {
                                        messageUtil.snackBar(root, response.responseMessage);
                                    }
                                }
                            }
                        } else {

                            // Only the four listed statuses are accepted. Any other status is
                            // shown to the user after the "New status added ::" prefix, and
                            // nothing is saved.
                            if (Utility.compareAny(response.item.licenseStatus, new String[]{"OK", "ADDED", "ADDEDLOCKED", "READONLY"})) {

                                // license now points at the parsed response item, so the writes
                                // below change that same object.
                                license = response.item;

                                // The key stored is the string that was sent, not a value read
                                // back from the reply.
                                license.key = licenseStr;

                                license.lrOnly = response.item.lrOnly;

                                if (Utility.isValid(response.item.company))
                                    license.company = response.item.company;

                                if (Utility.isValid(response.item.terminalID))
                                    license.terminalID = response.item.terminalID;

                                // If Utility.isValid rejects the license, the expired-license
                                // message shows and nothing is stored.
                                if (Utility.isValid(license)) {

                                    // showName is set from responseDetail here; on the first-run
                                    // path the block below then replaces it with license.name.
                                    pref.edit().showName().put(response.responseDetail).apply();

                                    // The key is looked up first so that entering the same key
                                    // again does not add a second row. licenses holds the lookup
                                    // made before the insert, and the result branch below still
                                    // reads it.
                                    List<License> licenses = licenseDB.find(licenseStr);

                                    if (licenses == null || licenses.size() == 0)
                                        licenseDB.insert(license);

                                    // First-run path. downloadQualifiers does not finish this
                                    // activity here; its callbacks do that, after the next screen
                                    // has been started below.
                                    if (!isFromLicense) {

                                        downloadQualifiers();

                                        pref.edit().isLROnly().put(license.lrOnly)

                                                .company().put(license.company)

                                                .showName().put(license.name)

                                                .terminalID().put(license.terminalID).apply();

                                        // The instructions show only once. The flag is cleared
                                        // before they start, so every later first run goes
                                        // straight to Home.
                                        if (pref.isShowInstructions().get()) {

                                            pref.edit().isShowInstructions().put(false).apply();

                                            Intent intent = new Intent(ScanLicense.this, AppInstructions_.class);

                                            startActivity(intent);

                                        } else
                                            startActivity(new Intent(ScanLicense.this, Home_.class));

                                    } else {

                                        // Result for the calling screen. license_has is "exist"
                                        // when exactly one row already held this key. If no
                                        // earlier row matched and license.id is above zero, the
                                        // license is selected in the database and the value is
                                        // "selected". In any other case no license_has extra is
                                        // set.
                                        Intent intent = new Intent();

                                        intent.putExtra("license", license);

                                        if (licenses != null && licenses.size() == 1) {
                                            intent.putExtra("license_has", "exist");
                                        } else if (license.id > 0) {
                                            licenseDB.select(license.id);
                                            intent.putExtra("license_has", "selected");
                                        }

                                        setResult(Activity.RESULT_OK, intent);

                                        finish();
                                    }

                                } else {
                                    messageUtil.snackBar(root, getString(R.string.msg_licence_expr));

                                }
                            } else
                                messageUtil.snackBar(root, "New status added :: " + response.item.licenseStatus);
                        }
                    }
                })

                .onFailure(new XMLApi.OnFailure() {
                    @Override
                    public void onFail(String e) {
                    }
                })

                .executePost();
    }

    /**
     * Downloads in a fixed order: qualifiers, account info, VIP, then email follow-ups. Each step
     * starts only when the one before it completes. An error at any step shows its message,
     * finishes the activity and skips the rest.
     */
    void downloadQualifiers() {

        qualifierProcessor.download(new QualifierProcessor.OnQualifierListener() {

            @Override
            public void onComplete() {

                accountProcessor.download(new AccountProcessor.OnAccountInfoListener() {
                    @Override
                    public void onComplete() {

                        // Runs only after the account info download has completed; the
                        // EventServiceManager logout comes before the broadcast and the VIP step.
                        EventServiceManager.getInstance().logOut(ScanLicense.this);

                        // Tells any receiver registered for this action that the account info
                        // download is done.
                        ScanLicense.this.sendBroadcast(new Intent("XC_ACCOUNT_INFO_COMPLETE"));

                        vipProcessor.download(new VIPProcessor.OnVIPListener() {
                            @Override
                            public void onComplete() {

                                emailFollowUpProcessor.download(new EmailFollowUpProcessor.OnEmailFollowUpListener() {

                                    @Override
                                    public void onComplete() {
                                        // Last step of the chain. Finishing here removes this
                                        // activity, which stayed alive under the Home or
                                        // instructions screen started earlier.
                                        finish();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        messageUtil.snackBar(root, error);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                messageUtil.snackBar(root, error);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        messageUtil.snackBar(root, error);
                        finish();
                    }
                });
            }

            @Override
            public void onError(String error) {
                messageUtil.snackBar(root, error);
                finish();
            }
        });
    }

    /**
     * First sends an unlock request with the stored email and password. Only when its response
     * type is OK does it send the logout request. If unlock fails, a generic error is shown and
     * the user stays logged in.
     */
    void logout() {

        new XMLApi()
                .withContext(this)
                .requestParams(paramsBuilder.unlockParams(pref.email().get(), pref.password().get()))
                .parser(new BaseXmlResponse("root"))

                .onSuccess(new XMLApi.OnSuccess() {

                    @Override
                    public void onSuccess(BaseXmlResponse response) {

                        if (response.responseType.equalsIgnoreCase("OK")) {

                            new XMLApi()
                                    .withContext(ScanLicense.this)
                                    .requestParams(paramsBuilder.logoutParams())
                                    .parser(new BaseXmlResponse("root"))

                                    .onSuccess(new XMLApi.OnSuccess() {

                                        @Override
                                        public void onSuccess(BaseXmlResponse response) {

                                            if (Utility.isOK(response.responseType)) {

                                                // A NOTLOGGEDIN reply inside an OK response shows
                                                // the already-locked message, and the stored login
                                                // state is left as it is.
                                                if (Utility.isEqual("NOTLOGGEDIN", response.responseMessage))
                                                    messageUtil.snackBar(root, getString(R.string.logged_in_already_locked));
                                                else {
                                                    // Clears the login flag, the locked license and the
                                                    // unique id, so Splash sends the next launch to
                                                    // Login.
                                                    pref.edit()

                                                            .isLoggedIn().put(false)

                                                            .lockedLicense().put("")

                                                            .unqieID().put("")

                                                            .apply();

                                                    Intent intent = new Intent(ScanLicense.this, Login_.class);

                                                    // NEW_TASK with CLEAR_TASK empties the back stack,
                                                    // so Back from Login cannot return to the logged-in
                                                    // screens.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                    startActivity(intent);
                                                }
                                            } else
                                                messageUtil.snackBar(root, response.responseMessage);

                                        }
                                    }).executePost();
                        } else
                            messageUtil.snackBar(root, "Error occurred while logging out");
                    }
                }).executePost();
    }
}
