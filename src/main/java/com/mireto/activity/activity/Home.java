/*
 * Main screen after login: a three-tab host (lead list, capture, stats) with a right-hand settings
 * drawer, toolbar status and menu icons, and the handlers for results returned by the settings,
 * scanner, survey and drawing screens. Tab choice flows through selectedTab into loadTab, which
 * swaps the fragment in R.id.container, and kiosk mode, read from shared preferences, overrides it
 * so that only the capture screen is shown. Captured leads go through LeadProcessor, then
 * optionally a survey, then an asynchronous XML create-lead request whose returned key is written
 * back to the local database. For accounts with a beacon, the code asks for location permission,
 * checks location settings and requests location updates, and the first location result starts the
 * beacon SDK once. The stats view can also be exported as a JPEG and shared through a FileProvider
 * URI.
 */
package com.mireto.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.urbanairship.UAirship;
import com.mireto.activity.R;
import com.mireto.activity.XApp;
import com.mireto.activity.comp.Settings;
import com.mireto.activity.comp.Settings_;
import com.mireto.activity.db.AccountDB;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.VIPDB;
import com.mireto.activity.fragment.Capture_;
import com.mireto.activity.fragment.LeadDetail;
import com.mireto.activity.fragment.LeadDetail_;
import com.mireto.activity.fragment.Leads_;
import com.mireto.activity.fragment.Stats;
import com.mireto.activity.fragment.Stats_;
import com.mireto.activity.model.AccountInfo;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.processor.LeadProcessor;
import com.mireto.activity.processor.SyncProcessor;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.CIconView;
import com.mireto.activity.widgets.TabItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EActivity(R.layout.act_home)
public class Home extends Base {

    /**
     * Index into the tabs added in init: 0 is the lead list, 1 is capture and 2 is stats. The
     * default of 1 opens the capture tab, and the value survives recreation through the
     * "SELECTED_TAB" bundle key.
     */
    int selectedTab = 1;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TabLayout tabLayout;
    @ViewById
    RelativeLayout root;
    Drawer drawer;
    Settings settingsView;
    @Bean
    LeadDB leadDB;
    @Bean
    AccountDB accountDB;
    @Bean
    LeadProcessor leadProcessor;
    @Bean
    SyncProcessor syncProcessor;
    @Bean
    VIPDB vipdb;
    /**
     * Shown by export_btn and dismissed by either successExport or failExport, which is why both
     * of those check it for null.
     */
    ProgressDialog progressDialog;
    /**
     * The last generated export, kept so that successExport can check that it exists and share it.
     */
    File exportFile;
    static final int REQUEST_QUALIFIER = 100 + 1;
    static final int REQUEST_LEAD_FORWARD = 100 + 1;
    static final int REQUEST_EMAIL_TEMPLATE = 100 + 2;
    static final int REQUEST_LEAD_DRAWING = 100 + 3;
    static final int REQUEST_ADMIN = 100 + 4;
    static final int REQUEST_PRINTER_SETTINGS = 100 + 5;
    static final int REQUEST_LICENSES = 100 + 6;
    static final int REQUEST_IMAGE_GALLERY = 100 + 7;
    static final int REQUEST_INSTRUCTIONS = 100 + 8;
    static final int REQUEST_PURCHASE = 100 + 9;
    static final int REQUEST_SCANNER = 100 + 10;

    static final int REQUEST_CAMERA_SCAN_ADMIN = 100 + 11;
    /**
     * Permission request code for the Bluetooth and fine-location pair asked for in initLocation.
     * onRequestPermissionsResult tells it apart from REQUEST_CAMERA_SCAN_ADMIN.
     */
    static final int REQUEST_BLE_PERMISSION = 100 + 12;
    private BluetoothAdapter mBluetoothAdapter;
    Handler backHandler;
    //setting BLE info
    private AccountInfo accountInfo;
    /**
     * Stays null until startBLE runs. Its being non-null is one of the guards that keeps the
     * beacon SDK from being started twice in the life of this activity.
     */
    private EventServiceManager eventServiceManager;
    //location request
    private LocationManager locationManager;
    /**
     * Shared by the system location-settings screen and the Play services resolution dialog. Both
     * results land in ResolutionForResult.
     */
    static final int REQUEST_CHECK_SETTINGS = 1002;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Receives fused location updates. Each batch is logged and then calls startBLE, which does
     * its own guarding, so only the first delivery actually starts the beacon SDK and later ones
     * fall through.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            for (Location location : locationResult.getLocations()) {
                Log.e("location", "location::" + location.getLatitude() + "," + location.getLongitude());
            }
            startBLE();
        }
    };

    /**
     * Restores the tab chosen before recreation and fetches the Bluetooth adapter on API 18 and
     * above. Views are not injected yet at this point, so setOrientation's guard against a null
     * tabLayout matters here.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            selectedTab = icicle.getInt("SELECTED_TAB");
        }
        backHandler = new Handler();
        setOrientation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }


    }

    /**
     * Tablets follow the sensor and re-select the current tab, while phones are locked to
     * portrait. The null check is needed because onCreate calls this before the annotated views
     * are bound.
     */
    void setOrientation() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (tabLayout != null)
                tabLayout.getTabAt(selectedTab).select();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation();
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putInt("SELECTED_TAB", selectedTab);
    }

    /**
     * Runs once the annotated views are injected. It builds the toolbar, the tabs and their
     * listener, the settings drawer and its commands, then refreshes the badge, broadcasts the
     * initial status intents and starts beacon setup.
     */
    @AfterViews
    void init() {
        //location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        toolbar.setTitle("");

        ((TextView) toolbar.findViewById(R.id.title_tw)).setText("");
        ((TextView) toolbar.findViewById(R.id.status_tw)).setText("Online");
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_images);
        registerMenuClickListner();
        setSupportActionBar(toolbar);
        // Adding order fixes the tab positions that selectedTab, loadTab, badgeCountChanged and
        // kioskModeChanged all rely on: position 0 is leads, 1 is capture (the middle item) and 2
        // is stats.
        tabLayout.addTab(createTab(false, "m", "Leads List"));
        tabLayout.addTab(createTab(true, "y", "Capture Leads"));
        tabLayout.addTab(createTab(false, "X", "Stats"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                loadTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                loadTab();
            }
        });
        // Triggers the listener, which performs the first loadTab. Without this call the container
        // stays empty.
        tabLayout.getTabAt(selectedTab).select();

        //setting module
        settingsView = Settings_.build(this);
        // The drawer's custom view. Each command callback below runs in this activity and uses its
        // preferences, database beans and snackbar root.
        settingsView.setOnCommandListener(new Settings.OnCommandListener() {

            @Override
            public void onCommandReceived() {
                drawer.closeDrawer();
            }

            @Override
            public void onLiveSync() {
                onSyncingLeads(true);
            }

            @Override
            public void onScanPassword() {
                scanPassword();
            }

            @Override
            public void onAccessLead() {
                // Only asks the server to grant lead access while live sync is on. In offline mode
                // the user is told to go online first.
                if (pref.isLiveSync().get()) {
                    new XMLApi().withContext(Home.this).requestParams(paramsBuilder.accessLeadsParams())
                            .parser(new BaseXmlResponse("root"))
                            .onSuccess(new XMLApi.OnSuccess() {

                                @Override
                                public void onSuccess(BaseXmlResponse response) {
                                    // An "OK" response type shows the server's detail text.
                                    // Otherwise only a NOTLOGGEDIN message produces feedback, and
                                    // other failures are silent.
                                    if (response.responseType != null && response.responseType
                                            .equalsIgnoreCase("OK")) {
                                        messageUtil.snackBar(root, response.responseDetail);
                                    } else {
                                        if (response.responseMessage.trim().equalsIgnoreCase("NOTLOGGEDIN")) {
                                            messageUtil.snackBar(root, getString(R.string.you_are_logged_out));
                                        }
                                    }
                                }
                            }).executePost();
                } else {
                    messageUtil.snackBar(root, getString(R.string.exit_offline_to_retrieve_lead_login));
                }
            }

            @Override
            public void onLogout() {
                // Logout is a two-step chain: first an unlock request with the stored email and
                // password, and only if that returns OK, the logout request itself.
                new XMLApi().withContext(Home.this).requestParams(
                        paramsBuilder.unlockParams(pref.email().get(), pref.password().get()))
                        .parser(new BaseXmlResponse("root"))
                        .onSuccess(new XMLApi.OnSuccess() {

                            @Override
                            public void onSuccess(BaseXmlResponse response) {
                                if (Utility.isOK(response.responseType)) {
                                    new XMLApi().withContext(Home.this).requestParams(paramsBuilder.logoutParams())
                                            .parser(new BaseXmlResponse("root"))
                                            .onSuccess(new XMLApi.OnSuccess() {

                                                @Override
                                                public void onSuccess(BaseXmlResponse response) {
                                                    if (!Utility.isOK(response.responseType)) {
                                                        messageUtil.snackBar(root, response.responseMessage);
                                                    } else {
                                                        // Even with an OK response type, a NOTLOGGEDIN
                                                        // message is reported as already-locked and the
                                                        // local session is kept.
                                                        if (Utility.isEqual("NOTLOGGEDIN", response.responseMessage)) {
                                                            messageUtil.snackBar(root,
                                                                    getString(R.string.logged_in_already_locked));
                                                        } else {
                                                            // Local cleanup: remove the show-code push tag, log
                                                            // out of the beacon SDK if it could have been
                                                            // started, clear interest counts, and reset the
                                                            // login, license, unique-ID and BLE-init
                                                            // preferences.
                                                            AccountInfo info = accountDB.find();
                                                            if (info != null) {
                                                                //remove tags
                                                                UAirship.shared().getChannel().editTags()
                                                                        .removeTag(info.showCode).apply();
                                                                //remove BLE token
                                                                if (info.hasBeacon || pref.isBLEInit().get()) {
                                                                    EventServiceManager.getInstance()
                                                                            .logOut(Home.this);
                                                                }
                                                            }
                                                            //remove all interest count
                                                            vipdb.deleteAll();
                                                            pref.edit()
                                                                    .isLoggedIn().put(false)
                                                                    .lockedLicense().put("")
                                                                    .unqieID().put("")
                                                                    .isBLEInit().put(false).apply();
                                                            Intent intent = new Intent(Home.this, Login_.class);
                                                            // NEW_TASK with CLEAR_TASK empties the task, so Back
                                                            // from Login cannot return to this screen.
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                            }).executePost();
                                } else {
                                    messageUtil.snackBar(root, "Error occurred while logging out");
                                }

                            }
                        }).executePost();
            }

            @Override
            public void onEmailTemplate() {
                startActivityForResult(new Intent(Home.this, EmailTemplate_.class), REQUEST_EMAIL_TEMPLATE);
            }

            @Override
            public void onLeadForward() {
                startActivityForResult(new Intent(Home.this, LeadForward_.class), REQUEST_LEAD_FORWARD);
            }

            @Override
            public void onPrinterSetting() {
                startActivityForResult(new Intent(Home.this, PrinterSetting_.class), REQUEST_PRINTER_SETTINGS);
            }

            @Override
            public void onAdmin() {
                startActivityForResult(new Intent(Home.this, Admin_.class), REQUEST_ADMIN);
            }

            @Override
            public void onLeadDrawing() {
                startActivityForResult(new Intent(Home.this, LeadDrawing_.class), REQUEST_LEAD_DRAWING);
            }

            @Override
            public void onKioskMode() {
                // Kiosk mode forces the capture tab, and the broadcast lets listeners pick up the
                // new kiosk state.
                tabLayout.getTabAt(1).select();
                sendBroadcast(new Intent("XC_KIOSK_STATUS"));
            }

            @Override
            public void onLicenses() {
                Intent intent = new Intent(Home.this, Licenses_.class);
                intent.putExtra("IS_FROM_SETTING", true);
                startActivityForResult(intent, REQUEST_LICENSES);
            }

            @Override
            public void onInstructions() {
                Intent intent = new Intent(Home.this, Browser_.class);
                String TEXT = getString(R.string.instructions);
                intent.putExtra("screenTitle", TEXT);
                String URL = "https://faq.example/fe2/faq.php?appid=xc&showcode=";
                intent.putExtra("URL", URL);
                startActivityForResult(intent, REQUEST_INSTRUCTIONS);
            }

            @Override
            public void onAdditionalLicenses() {
                // Needs a stored account because the purchase URL is built from its show code,
                // server ID and email. Without one only a snackbar is shown.
                AccountInfo info = accountDB.find();
                if (info != null) {
                    Intent intent = new Intent(Home.this, Browser_.class);
                    intent.putExtra("URL", Constant.getPurchaseUrl(info.showCode, info.serverID, info.email));
                    startActivityForResult(intent, REQUEST_PURCHASE);
                } else {
                    messageUtil.snackBar(root, "Account details not available");
                }

            }

            @Override
            public void onAdditionalQualifiers() {
                // Opens the same purchase URL and request code as onAdditionalLicenses.
                AccountInfo info = accountDB.find();
                if (info != null) {
                    Intent intent = new Intent(Home.this, Browser_.class);
                    intent.putExtra("URL", Constant.getPurchaseUrl(info.showCode, info.serverID, info.email));
                    startActivityForResult(intent, REQUEST_PURCHASE);
                } else {
                    messageUtil.snackBar(root, "Account details not available");
                }

            }
        });

        // Settings slide in from the right. The drawer field is used by the command listener above
        // and by settingMenu, so it must be built before either can run.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withCustomView(settingsView)
                .withDrawerGravity(Gravity.RIGHT).build();
        // Order at the end of init: badge first because the tabs now exist, then the status
        // broadcasts, then beacon setup, which may show permission or location dialogs.
        badgeCountChanged();
        sendBroadcast(new Intent("XC_INTERNET_STATUS"));
        sendBroadcast(new Intent("XC_KIOSK_STATUS"));
        initBLE();
    }

    /**
     * Beacon setup entry point. It needs API 18+, a stored account and hasBeacon. On API 23+ it
     * goes through location permission and settings first, and on older versions it starts the SDK
     * directly because permissions were granted at install.
     */
    private void initBLE() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        accountInfo = accountDB.find();
        if (accountInfo == null) {
            return;
        }
        if (accountInfo.hasBeacon) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initLocation();
            } else {
                startBLE();
            }
        }


    }

    /**
     * Re-runs beacon setup on the main thread, because initBLE may show permission requests and
     * dialogs.
     */
    @UiThread
    void onAccountInfo() {
        initBLE();
    }

    /**
     * Toggles the settings drawer. In kiosk mode the user must first type the stored account
     * password into a masked input. The comparison ignores case, and a mismatch only shows a
     * snackbar.
     */
    void settingMenu() {


        if (pref.isKioskMode().get()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.kiosk_title)
                    .theme(Theme.LIGHT)
                    .content(R.string.kiosk_content)
                    .inputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input("", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            if (input.toString().equalsIgnoreCase(pref.password().get())) {
                                dialog.dismiss();
                                if (!drawer.isDrawerOpen()) {
                                    drawer.openDrawer();
                                } else {
                                    drawer.closeDrawer();
                                }
                            } else {
                                messageUtil.snackBar(root, "Invalid password.");
                            }
                        }

                    }).show();
        } else {
            if (!drawer.isDrawerOpen()) {
                drawer.openDrawer();
            } else {
                drawer.closeDrawer();
            }
        }


    }

    /**
     * The toolbar navigation icon's action depends on the application-wide HOME_MENU value: IMAGE
     * opens the gallery and EXPORT exports the stats image. Any other value does nothing.
     */
    void imageMenu() {

        if (((XApp) getApplication()).HOME_MENU == XApp.IMAGE) {
            startActivityForResult(new Intent(this, Gallery_.class), REQUEST_IMAGE_GALLERY);
        } else if (((XApp) getApplication()).HOME_MENU == XApp.EXPORT) {
            export_btn();
        }

    }

    /**
     * @return Tab Item
     */
    TabLayout.Tab createTab(boolean isMidItem, String icon, String text) {
        // The mid item flag is passed to TabItem, and init sets it only for the capture tab.
        TabLayout.Tab tab = tabLayout.newTab();
        TabItem item = new TabItem(this, isMidItem);
        item.setContent(icon, text);
        tab.setCustomView(item);
        return tab;
    }

    /**
     * Live sync is forced to follow connectivity, so losing the internet also turns live sync off.
     * The toolbar label and the settings checkbox are then updated to match.
     */
    void internetChanged() {
        pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
        if (pref.isInternet().get()) {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("Online");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.GREEN);
        } else {
            ((TextView) toolbar.findViewById(R.id.status_tw)).setText("offline");
            ((TextView) toolbar.findViewById(R.id.status_tw)).setTextColor(Color.RED);
        }
        ((CheckBox) settingsView.findViewById(R.id.live_sync_chk)).setChecked(pref.isLiveSync().get());
    }

    /**
     * Brings the rapid-scan checkbox in the drawer in line with the stored preference.
     */
    void rapidChanged() {
        ((CheckBox) settingsView.findViewById(R.id.rapid_chk)).setChecked(pref.isRapidScan().get());
    }

    /**
     * Shows the scanned-lead count on the lead-list tab. For example, 3 shows "3", while 0 hides
     * the badge. A separate marker is shown while any lead is still unsynced.
     */
    void badgeCountChanged() {
        long count = leadDB.countScannedLead();
        TextView badge = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge_tw);
        badge.setText("" + count);
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        if (leadDB.hasNoSynced()) {
            tabLayout.getTabAt(0)
                    .getCustomView()
                    .findViewById(R.id.no_sync_tw).setVisibility(View.VISIBLE);
        } else {
            tabLayout.getTabAt(0)
                    .getCustomView()
                    .findViewById(R.id.no_sync_tw).setVisibility(View.GONE);
        }

    }

    /**
     * In kiosk mode the lead-list and stats tabs both get the "P" glyph. Otherwise they go back to
     * "m" and "X", the same glyphs createTab gave them, and the capture tab keeps its own.
     */
    void kioskModeChanged() {
        if (pref.isKioskMode().get()) {
            ((CIconView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon)).setText("P");
            ((CIconView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon)).setText("P");
        } else {
            ((CIconView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon)).setText("m");
            ((CIconView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon)).setText("X");
        }
    }

    /**
     * Scanner result for admin access. The scanned text must be valid and equal a fixed literal
     * before the admin screen opens. A cancelled scan does nothing.
     */
    @OnActivityResult(REQUEST_SCANNER)
    void onScannerResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String PASS = data.getStringExtra("RESULT");
            if (Utility.isValid(PASS) && PASS.equals("3419!")) {
                startActivityForResult(new Intent(this, Admin_.class), REQUEST_ADMIN);
            } else {
                messageUtil.snackBar(root, "Invalid password");
            }
        }
    }

    /**
     * Admin actions may change local leads, so the badge is recounted, and the completion
     * broadcast is sent only while the lead list is the current tab.
     */
    @OnActivityResult(REQUEST_ADMIN)
    void onAdminResult() {
        badgeCountChanged();
        if (selectedTab == 0) {
            sendBroadcast(new Intent("XC_UNSYNC_LEAD_COMPLETE"));
        }
    }

    /**
     * Result from the survey started in processLead. In kiosk mode a thank-you naming the company
     * is shown, and then the lead is sent to the server in every case.
     */
    @OnActivityResult(REQUEST_QUALIFIER)
    void onQualifierResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Lead lead = (Lead) data.getSerializableExtra("LEAD");
            if (lead != null) {
                if (pref.isKioskMode().get()) {
                    messageUtil.snackBar(root, getString(R.string.msg_kiosk_success_msg) + " "
                            + pref.company().get());
                }
                saveLeadToServer(lead);
            }
        }
    }

    @OnActivityResult(REQUEST_LEAD_DRAWING)
    void OnLeadDrawingResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            navigateTo((Lead) data.getSerializableExtra("LEAD"));
        }
    }

    /**
     * On API 23+ without camera permission it asks first. onRequestPermissionsResult calls this
     * method again on grant, and that second pass reaches the scanner.
     */
    private void scanPassword() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_SCAN_ADMIN);
        } else {
            startActivityForResult(new Intent(this, Scanner_.class), REQUEST_SCANNER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_SCAN_ADMIN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanPassword();
                } else {
                    messageUtil.showToast(getString(R.string.camera_permission_denied));
                }
                break;
            // The pair only counts as granted if every entry is granted. An empty result array
            // leaves isGranted true, so initLocation runs again and repeats its own permission
            // check.
            case REQUEST_BLE_PERMISSION:
                boolean isGranted = true;
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                    }
                }
                if (isGranted) {
                    initLocation();
                } else {
                    messageUtil.showToast("Either Bluetooth or Location permission denied."
                            + " Some of the feature not working properly");
                }
                break;
        }


    }

    /**
     * Kiosk mode always shows capture whatever tab was picked. Every load replaces the container
     * and adds a back-stack entry, so repeated tab taps grow the stack.
     */
    void loadTab() {
        if (pref.isKioskMode().get()) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("Capture").replace(R.id.container, new Capture_()).commit();
        } else {
            if (selectedTab == 1) {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("Capture").replace(R.id.container, new Capture_()).commit();
            } else if (selectedTab == 0) {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("Lead List").replace(R.id.container, new Leads_()).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack("Stats").replace(R.id.container, new Stats_()).commit();
            }
        }
    }

    public void setTitle(String title) {
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(title);
    }

    /**
     * @param lead Go to lead detail when saving
     */
    public void navigateTo(Lead lead) {
        LeadDetail leadDetail = new LeadDetail_();
        Bundle args = new Bundle();
        args.putBoolean("IS_SCANNED_LIST", true);
        args.putString("SEARCH", "");
        List<Lead> leads = leadDB.findScanned("");
        int index = -1;
        for (Lead l : leads) {
            index++;
            if (isEqual(lead, l)) {
                break;
            }
        }

        AppLogger.log("====== index ===== " + index + " of " + leads.size());
        args.putInt("INDEX", index);
        leadDetail.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack("Lead Detail")
                .replace(R.id.container, leadDetail).commit();
    }

    /**
     * Same detail view, but the caller already knows the position in the scanned list with an
     * empty search.
     */
    public void navigateTo(int index) {
        LeadDetail leadDetail = new LeadDetail_();
        Bundle args = new Bundle();
        args.putBoolean("IS_SCANNED_LIST", true);
        args.putString("SEARCH", "");
        args.putInt("INDEX", index);
        leadDetail.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack("Lead Detail")
                .replace(R.id.container, leadDetail).commit();

    }

    /**
     * Only position 0 is handled. Any other value is ignored.
     */
    public void selectTab(int tab) {
        if (tab == 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Processes the given lead.
     */
    public void processLead(final Lead lead) {
        AppLogger.log("Lead to process : " + lead.toString());
        leadProcessor.process(true, lead, new LeadProcessor.LeadProcessorListener() {
            @Override
            public void onSuccess() {
                if (pref.isKioskMode().get()) {
                    Intent intent = new Intent(Home.this, Survey_.class);
                    intent.putExtra("LEAD_ID", lead.id);
                    startActivityForResult(intent, REQUEST_QUALIFIER);
                } else {
                    navigateTo(0);
                }
            }

            @Override
            public void onInternetError(String msg) {
                if (pref.isKioskMode().get()) {
                    Intent intent = new Intent(Home.this, Survey_.class);
                    intent.putExtra("LEAD_ID", lead.id);
                    startActivityForResult(intent, REQUEST_QUALIFIER);
                } else {
                    navigateTo(0);
                }

            }

            @Override
            public void onNotLoggedIn() {
                messageUtil.snackBar(root, "Not logged in, do something here");
            }

            @Override
            public void onInvalidLead() {
                messageUtil.snackBar(root, "Invalid lead");
            }
        });
    }

    /**
     * Two leads are treated as the same lead when badge, license key and username all match. Each
     * of these fields must be non-null on l1.
     */
    boolean isEqual(Lead l1, Lead l2) {
        return l1.badge.equals(l2.badge)
                && l1.licenseKey.equals(l2.licenseKey)
                && l1.username.equals(l2.username);
    }

    /**
     * Saves the lead to the server and stores the returned scan key locally.
     */
    void saveLeadToServer(final Lead lead) {
        new XMLApi().withContext(this).progress(false).requestParams(paramsBuilder.asyncCreateLeadParams(lead))
                .parser(new BaseXmlResponse("root")).onSuccess(new XMLApi.OnSuccess() {
            @Override
            public void onSuccess(BaseXmlResponse response) {
                if (Utility.isOK(response.responseType)) {
                    if (Utility.isValid(response.responseMessage)) {
                        // For example, a message of "4521" gives scanKey "4521" with isInvalid
                        // false and isOnline true.
                        long leadKey = Utility.parseLong(response.responseMessage);
                        lead.isInvalid = true;
                        if (leadKey > 0) {
                            lead.scanKey = leadKey + "";
                            lead.isInvalid = false;
                            lead.isOnline = true;
                        }
                        updateLead(lead);
                    }

                }
            }
        }).onFailure(new XMLApi.OnFailure() {
            @Override
            public void onFail(String message) {
                lead.isOnline = false;
                updateLead(lead);
                AppLogger.log("Error in save Lead to server: " + message);
            }
        }).executePost();
    }

    void updateLead(Lead lead) {
        AppLogger.log("Update result is : " + leadDB.update(lead));
    }

    /**
     * Showing the icon removes the left margin so the container sits next to it. The click
     * listener is registered again because the hide methods clear the icon.
     */
    public void showImageMenu() {
        LinearLayout actionLayout = toolbar.findViewById(R.id.toolbar_container);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        actionLayout.setLayoutParams(params);
        toolbar.setNavigationIcon(R.drawable.ic_images);
        registerMenuClickListner();
    }

    /**
     * Without the navigation icon, the left margin derived from the menu_width dimension keeps the
     * container in the same place.
     */
    public void hideImageMenu() {
        LinearLayout actionLayout = toolbar.findViewById(R.id.toolbar_container);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPixel(getResources().getDimension(R.dimen.menu_width)), 0, 0, 0);
        actionLayout.setLayoutParams(params);
        toolbar.setNavigationIcon(null);
    }

    /**
     * Clears the icon and applies a fixed 50 dp-based offset instead of the menu_width dimension.
     */
    public void resetMenu() {
        toolbar.setNavigationIcon(null);
        LinearLayout actionLayout = toolbar.findViewById(R.id.toolbar_container);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPixel(50), 0, 0, 0);
        actionLayout.setLayoutParams(params);
    }

    public void showExportMenu() {
        LinearLayout actionLayout = toolbar.findViewById(R.id.toolbar_container);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        actionLayout.setLayoutParams(params);
        toolbar.setNavigationIcon(R.drawable.ic_export);
        registerMenuClickListner();
    }

    /**
     * Every navigation icon leads to imageMenu, which decides between gallery and export from
     * HOME_MENU.
     */
    private void registerMenuClickListner() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageMenu();
            }
        });
    }

    public void hideExportMenu() {
        LinearLayout actionLayout = toolbar.findViewById(R.id.toolbar_container);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPixel(getResources().getDimension(R.dimen.menu_width)), 0, 0, 0);
        actionLayout.setLayoutParams(params);
        toolbar.setNavigationIcon(null);
    }

    /**
     * The dialog is shown before generateExportImage, which works on the calling thread and
     * dismisses it on either outcome.
     */
    void export_btn() {
        progressDialog = ProgressDialog.show(this, "", "Please wait");
        generateExportImage();
    }

    /**
     * Renders the view held in Stats.state_container to a bitmap at its current size, compresses
     * it as a quality-100 JPEG and writes it under the app's external files directory. Any
     * exception, including a missing stats view or storage, goes to failExport with its message.
     */
    void generateExportImage() {
        try {
            Stats.state_container.findViewById(R.id.state_container)
                    .setDrawingCacheBackgroundColor(Color.WHITE);
            Stats.state_container.findViewById(R.id.state_container).setDrawingCacheEnabled(true);
            String EXPORT_DIR_PATH =
                    getExternalFilesDir(null).getAbsolutePath() + Constant.EXPORT_DIR;
            SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_yyyy");
            new File(EXPORT_DIR_PATH).mkdirs();
            Bitmap bitmap = getBitmapFromView(Stats.state_container, Stats.state_container.getHeight(),
                    Stats.state_container.getWidth());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The name is made of the locked license, an underscore and the date as
            // month_day_year. A second export on the same day for the same license writes over the
            // same file.
            exportFile = new File(EXPORT_DIR_PATH
                    + pref.lockedLicense().get() + "_" + formatter.format(new Date())
                    + ".jpg");
            exportFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(exportFile);
            fos.write(bos.toByteArray());
            fos.close();
            successExport();
        } catch (Exception e) {
            e.printStackTrace();
            failExport(e.getMessage());
        }
    }

    void failExport(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        messageUtil.showToast(message);
    }

    /**
     * The FileProvider authority must match the one declared for the app, or getUriForFile throws
     * and the catch shows the message. The single image is sent through a multi-item send chooser.
     */
    void successExport() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (exportFile != null && exportFile.exists()) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(FileProvider.getUriForFile(this, "com.mireto.activity.provider", exportFile));
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/jpeg");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        } catch (Exception e) {
            AppLogger.log("Error in exporting Graph", e);
            messageUtil.showToast(e.getMessage());
        }
    }

    /**
     * The arguments come in height-then-width order, while the bitmap is created width by height.
     * The view's background is drawn first, or white fill when there is none, so transparent areas
     * do not come out black in the JPEG.
     */
    public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth,
                totalHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Back does nothing here because super is not called, so the activity cannot be left with Back
     * and the fragment back stack is not popped by it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * isLive only controls the sync dialog. Any failure turns live sync and internet off and keeps
     * the current tab: errorType 0 reports missing internet and other values report unsynced
     * items. Full success turns both flags on and jumps to the lead-list tab.
     */
    public void onSyncingLeads(boolean isLive) {
        syncProcessor.setShowDialog(isLive);
        syncProcessor.sync(new SyncProcessor.OnSyncListener() {
            @Override
            public void onSyncComplete(int failCount, int errorType) {
                if (failCount > 0) {
                    pref.edit().isLiveSync().put(false).isInternet().put(false).apply();
                    ((CheckBox) settingsView.findViewById(R.id.live_sync_chk)).setChecked(false);
                    sendBroadcast(new Intent("XC_INTERNET_STATUS"));
                    if (errorType == 0) {
                        messageUtil.snackBar(root, getString(R.string.internet_requited_to_sync));
                    } else {
                        messageUtil.snackBar(root, getString(R.string.msg_item_not_sync));
                    }
                    tabLayout.getTabAt(selectedTab).select();
                } else {
                    pref.edit().isInternet().put(true).isLiveSync().put(true).apply();
                    sendBroadcast(new Intent("XC_INTERNET_STATUS"));
                    ((CheckBox) settingsView.findViewById(R.id.live_sync_chk)).setChecked(true);
                    selectedTab = 0;
                    tabLayout.getTabAt(selectedTab).select();
                }
            }
        });
    }

    /**
     * Hands off to SyncProcessor, which owns the running sync.
     */
    public void cancelSyncing() {
        syncProcessor.cancelSyncing();
    }

    //location and BLE setup
    //========================================================================================
    private void initLocation() {

        if (accountInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasBLEPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);

            int hasLocationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasBLEPermission != PackageManager.PERMISSION_GRANTED
                    || hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_BLE_PERMISSION);
                return;
            }

        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            // With both GPS and network providers off, the user is sent to system settings. On
            // that path the fused client is left null, which ResolutionForResult uses to restart
            // this whole method.
            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled && !network_enabled) {
                // notify user
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this,
                        R.style.MaterialBaseTheme_Light_AlertDialog
                );
                dialog.setMessage("Location service not ON.");
                dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);

                    }
                });

                dialog.create().show();
            } else {
                mFusedLocationClient = LocationServices
                        .getFusedLocationProviderClient(this);
                createLocationRequest();
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(mLocationRequest);


                SettingsClient client = LocationServices.getSettingsClient(this);
                Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

                task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        startLocationUpdates();
                    }
                });

                task.addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only a resolvable failure shows the Play services dialog. Any other
                        // failure leaves location updates and beacon setup unstarted.
                        if (e instanceof ResolvableApiException) {
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(Home.this,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            }
                        }
                    }
                });
            }
        }


    }

    /**
     * Requests high-accuracy updates every 10 seconds, accepting them as often as every 5 seconds.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Re-checks fine location because it is also reached from ResolutionForResult. It needs both
     * the client and the request from initLocation, and returns quietly otherwise.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mFusedLocationClient != null && mLocationRequest != null && mLocationCallback != null) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null /* Looper */);
        }

    }

    /**
     * Requires mFusedLocationClient to be non-null, so callers have to check it first, as
     * onDestroy does.
     */
    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * The location updates started for the beacon SDK end with the screen.
     */
    @Override
    public void onDestroy() {
        // The client exists only once initLocation reached the settings check, so on other paths
        // there is nothing to remove.
        if (mFusedLocationClient != null) {
            stopLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * A null client means the provider-off dialog path, so setup starts over. Otherwise the
     * resolution dialog ran, and updates can begin with the existing client and request.
     */
    @OnActivityResult(REQUEST_CHECK_SETTINGS)
    void ResolutionForResult() {
        if (mFusedLocationClient == null) {
            initLocation();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Runs on a background thread through the annotation, not on the UI thread.
     */
    @Background
    void refreshSetting() {
        settingsView.refreshSwitch();
    }

    /**
     * Starts the beacon SDK once for the logged-in account.
     */
    private void startBLE() {
        if (accountInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && eventServiceManager == null
                && !pref.isBLEInit().get() && pref.isLoggedIn().get()) {
            pref.isBLEInit().put(true);
            eventServiceManager = EventServiceManager.getInstance();
            eventServiceManager.logOut(this);
            String email = pref.email().get();
            String BEACONID = accountInfo.beaconID;
            String result = eventServiceManager.init(BEACONID, email, this);
            Log.e("BLE", "BLE initiating with " + BEACONID + " -- " + email);
            Log.e("BLE", "BLE initiated " + result);
        }

    }
    //==========================================================================================

}
