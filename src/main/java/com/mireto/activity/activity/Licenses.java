/*
 * Lets the user pick a license from a list of active or past entries, then syncs with it and
 * prepares the app to run under it. Tapping a row marks that license as selected in licenseDB, and
 * next_btn reads the selection back and calls licenseSync. On success, next_btn stores the
 * license's fields in preferences, clears lead draw flags, literature and email templates, and
 * opens either the instructions screen or Home. It then chains four downloads, each started from
 * the previous one's onComplete. Scanning adds licenses through ScanLicense_, and a scan result
 * can go straight into next_btn; logout runs two chained XML posts.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mireto.activity.R;
import com.mireto.activity.adapter.LicenseAdapter;
import com.mireto.activity.db.EmailTemplateDB;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LicenseDB;
import com.mireto.activity.db.LiteratureDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.License;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.EmailFollowUpProcessor;
import com.mireto.activity.processor.LicenseSyncProcessor;
import com.mireto.activity.processor.OnSyncListener;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.VIPProcessor;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.AppLogger;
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
public class Licenses extends Base {

    /**
     * Request code for the scan screen; onScanResult is invoked only for results that come back
     * with this code.
     */
    final static int REQUEST_SCAN = 101;

    @ViewById
    LinearLayout root;
    @ViewById
    RecyclerView licenses;

    @ViewById
    TextView active_show_tw, past_show_tw;

    @ViewById
    Toolbar toolbar;

    /**
     * Decides the layout in onCreate, whether the scan menu is inflated, and whether the toolbar
     * gets an up arrow and status label; stays false when no extra supplies it.
     */
    @Extra
    Boolean isFromSetting = false;

    @Bean
    LicenseAdapter adapter;

    @Bean
    LicenseDB licenseDB;
    @Bean
    EmailTemplateDB emailTemplateDB;

    /**
     * Holds the last license tapped or read back by next_btn; the sync callbacks read its fields
     * after next_btn assigns it.
     */
    License license;

    @Bean
    LicenseSyncProcessor licenseSync;

    @Bean
    QualifierProcessor qualifierProcessor;

    @Bean
    AccountProcessor accountProcessor;

    @Bean
    VIPProcessor vipProcessor;
    @Bean
    EmailFollowUpProcessor emailFollowUpProcessor;

    @Bean
    LeadDB leadDB;
    @Bean
    LiteratureDB literatureDB;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout is chosen before any view exists, so isFromSetting must already hold the
        // intent's value at this point.
        if (isFromSetting) {
            setContentView(R.layout.setting_licenses);
        } else {
            setContentView(R.layout.licenses);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The scan menu is only inflated outside settings; returning true keeps the options menu
        // displayed in both cases.
        if (!isFromSetting) {
            getMenuInflater().inflate(R.menu.scan_license, menu);
        }
        return true;
    }

    @OptionsItem(R.id.action_logout)
    void actionLogout() {
        logout();
    }

    @AfterViews
    void init() {
        toolbar.setTitle("Licenses");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("Licenses");
        ((TextView) toolbar.findViewById(R.id.status_tw)).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        // Must run before getSupportActionBar is used below, which returns null until a support
        // action bar has been set.
        setSupportActionBar(toolbar);
        if (pref.isInternet().get()) {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("Online");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.GREEN);


        } else {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("offline");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.RED);
        }
        if (isFromSetting) {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavUtils.navigateUpFromSameTask(Licenses.this);
                }
            });
        }

        licenses.setLayoutManager(new LinearLayoutManager(this));
        // The tapped license is written as the selection in licenseDB, which is what next_btn
        // later reads; the list is then reloaded so the adapter can redraw with the new selection.
        adapter.setOnItemClickListener(((view, position, item) -> {
            license = (License) item;
            licenseDB.select(license.id);
            loadShow();
        }));
        licenses.setAdapter(adapter);
        // Calls the click handler directly, so the screen always opens on the active tab with that
        // list loaded.
        active_show_tw();
    }

    @Click
    void active_show_tw() {
        // The two tabs are kept mutually exclusive through their selected state, which loadShow
        // reads to decide which list to load.
        active_show_tw.setSelected(true);
        past_show_tw.setSelected(false);
        loadShow();
    }

    @Click
    void past_show_tw() {
        active_show_tw.setSelected(false);
        past_show_tw.setSelected(true);
        loadShow();

    }

    @Click
    void next_btn() {
        // Saved before the null check, so even a tap without a selected license records which tab
        // was in use.
        pref.isPastShow().put(past_show_tw.isSelected());
        // The selection comes from the database rather than the license field, so it reflects the
        // last row marked through licenseDB.select.
        license = licenseDB.selected();
        if (license == null) {
            messageUtil.snackBar(root, "Select license");

            return;
        }
        licenseSync.syncWithLicense(true, license, new OnSyncListener() {
            @Override
            public void onComplete() {
                // Copies lrOnly, company, name and terminalID of the chosen license into
                // preferences and resets isBLEInit to false, all in one apply.
                pref.edit()
                        .isLROnly()
                        .put(license.lrOnly)
                        .company()
                        .put(license.company)
                        .showName()
                        .put(license.name)
                        .terminalID()
                        .put(license.terminalID)
                        .isBLEInit()
                        .put(false)
                        .apply();

                clearDrawLeads();
                literatureDB.deleteAll();
                emailTemplateDB.clear();
                // The instructions appear only once: the flag is cleared before AppInstructions_
                // starts, so the next successful sync goes to Home_ instead.
                if (pref.isShowInstructions().get()) {
                    pref.edit()
                            .isShowInstructions()
                            .put(false)
                            .apply();
                    Intent intent = new Intent(Licenses.this, AppInstructions_.class);
                    startActivity(intent);
                } else {
                    if (isFromSetting) {
                        // These two broadcasts are sent only when the screen was opened from
                        // settings and the instructions are not shown.
                        sendBroadcast(new Intent("XC_COUNT_STATUS"));
                        sendBroadcast(new Intent("XC_LICENSE_STATUS"));
                    }
                    startActivity(new Intent(Licenses.this, Home_.class));
                }


                // Navigation has already started when these downloads run, and they run strictly
                // in order: qualifiers, account, VIP, email follow-ups. The activity finishes
                // after the last one completes, or right after showing the message of the first
                // step that fails, which skips the remaining steps.
                qualifierProcessor.download(new QualifierProcessor.OnQualifierListener() {
                    @Override
                    public void onComplete() {
                        accountProcessor.download(new AccountProcessor.OnAccountInfoListener() {
                            @Override
                            public void onComplete() {

                                // Sent only after account info has downloaded, and before the VIP
                                // download begins.
                                sendBroadcast(new Intent("XC_ACCOUNT_INFO_COMPLETE"));

                                vipProcessor.download(new VIPProcessor.OnVIPListener() {
                                    @Override
                                    public void onComplete() {
                                        emailFollowUpProcessor.download(new EmailFollowUpProcessor.OnEmailFollowUpListener() {
                                            @Override
                                            public void onComplete() {
                                                finish();
                                            }

                                            @Override
                                            public void onError(String message) {
                                                messageUtil.snackBar(root, message);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String message) {
                                        messageUtil.snackBar(root, message);
                                        finish();
                                    }
                                });


                            }

                            @Override
                            public void onError(String message) {
                                messageUtil.snackBar(root, message);
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {
                        messageUtil.snackBar(root, message);
                        finish();
                    }
                });

            }

            // A failed sync only logs and shows the message; preferences, local data and
            // navigation are left unchanged and the screen stays open.
            @Override
            public void onError(String message) {
                AppLogger.log(message);
                messageUtil.snackBar(active_show_tw, message);
            }
        });


    }

    /**
     * Leads that leadDB.isRandomSelected returns for the stored email get their isRandomSelected
     * flag cleared and are written back one at a time; an empty list leaves the database
     * untouched.
     */
    private void clearDrawLeads() {
        List<Lead> leads = leadDB.isRandomSelected(pref.email().get());
        for (int i = 0; i < leads.size(); i++) {
            Lead lead = leads.get(i);
            lead.isRandomSelected = false;
            leadDB.update(lead);
        }
    }

    @Click
    void add_license_btn() {
        Intent intent = new Intent(this, ScanLicense_.class);
        intent.putExtra("FROM_LICENSE", true);
        // Sends FROM_LICENSE as true and waits for the result under REQUEST_SCAN.
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @OnActivityResult(REQUEST_SCAN)
    void onScanResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored. With license_has set to "selected" (case
        // ignored), the flow jumps straight into next_btn, and "exist" only shows a message
        // without reloading. Any other value, a missing key or no extras reloads the current tab.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("license_has")) {
                if (bundle.getString("license_has").equalsIgnoreCase("selected")) {
                    next_btn();
                    return;
                } else if (bundle.getString("license_has").equalsIgnoreCase("exist")) {
                    messageUtil.showMessage("License already in list");
                    return;
                }
            }
            loadShow();
        }
    }


    /**
     * The adapter refills itself with active or past licenses depending on which tab is selected,
     * then the whole list is redrawn.
     */
    void loadShow() {
        if (active_show_tw.isSelected()) {
            adapter.findActive();
        } else {
            adapter.findPast();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The first post unlocks with the stored email and password, and only a response type equal to
     * OK, ignoring case, triggers the logout post. That post shows the server message on a non-OK
     * type and a locked notice on NOTLOGGEDIN. Otherwise it clears the login flag, locked license
     * and unqieID, then opens Login_ in a fresh task that replaces the back stack.
     */
    void logout() {
        new XMLApi()
                .withContext(this)
                .requestParams(paramsBuilder.unlockParams(pref.email().get(), pref.password().get()))
                .parser(new BaseXmlResponse("root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse baseXmlResponse) {
                        if (baseXmlResponse.responseType.equalsIgnoreCase("OK")) {
                            new XMLApi().withContext(Licenses.this)
                                    .requestParams(paramsBuilder.logoutParams())
                                    .parser(new BaseXmlResponse("root"))
                                    .onSuccess(new XMLApi.OnSuccess() {
                                        @Override
                                        public void onSuccess(BaseXmlResponse baseXmlResponse) {
                                            if (!Utility.isOK(baseXmlResponse.responseType)) {
                                                messageUtil.snackBar(root, baseXmlResponse.responseMessage);
                                                return;
                                            }
                                            if (Utility.isEqual("NOTLOGGEDIN", baseXmlResponse.responseMessage)) {
                                                messageUtil.snackBar(root, getString(R.string.logged_in_already_locked));
                                            } else {
                                                pref.edit().isLoggedIn().put(false)
                                                        .lockedLicense().put("")
                                                        .unqieID().put("").apply();

                                                Intent intent = new Intent(Licenses.this, Login_.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                                    .executePost();
                        } else {
                            messageUtil.snackBar(root, "Error occurred while logging out");


                        }
                    }
                })
                .executePost();

    }
}
