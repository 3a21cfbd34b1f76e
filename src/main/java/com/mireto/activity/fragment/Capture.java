/*
 * Fragment for capturing leads, either by launching the scanner activity or by entering a badge
 * number and a last name. Each path ends in validateAndProcess, or, for scanner results, in
 * processLead. Preferences decide the route: rapid scan saves and syncs right away, other modes
 * insert the lead and hand it to the Home_ activity, and with duplicate scans off a matching
 * stored lead blocks the new one. Scanner and NumPad_ results come back through the request codes
 * declared here, and each result broadcasts XC_COUNT_STATUS.
 */
package com.mireto.activity.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.activity.LeadScanner_;
import com.mireto.activity.activity.NumPad_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.Logs;
import com.mireto.activity.processor.LeadProcessor;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.BadgeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Calendar;

public class Capture extends BaseFragment {

    LinearLayout root, container;
    TextView company_name_tw, show_name_tw, badge_tw;

    @Pref CPref_ pref;

    @Bean LogsDB logsDB;
    @Bean LeadDB leadDB;
    @Bean LeadProcessor leadProcessor;

    BadgeView badgeView;

    /**
     * Request codes that route the activity results and the camera permission callback to their
     * handlers.
     */
    static final int REQUEST_SCAN = 101;
    static final int REQUEST_NUMPAD = 102;
    static final int REQUEST_CAMERA = 103;

    @AfterViews
    void init() {

        ((Home_) getActivity()).setTitle("Capture Lead");
        // With a container view in the layout, finishing text in badgeView opens NumPad_ for the
        // badge number; otherwise completion does nothing.
        if(container != null) {
            badgeView.setInputCompleteListener(new BadgeView.InputCompleteListener() {
                @Override
                public void onTextComplete() {
                    startActivityForResult(new Intent(getActivity(), NumPad_.class), REQUEST_NUMPAD);
                }
            });
        } else {
            badgeView.setInputCompleteListener(new BadgeView.InputCompleteListener() {
                @Override
                public void onTextComplete() {}
            });
        }

        company_name_tw.setText(pref.company().get());
        show_name_tw.setText(pref.showName().get());

        // Quick scan opens the scanner as soon as the views are ready; when the past-show
        // preference is set, badge entry is disabled.
        if(pref.isQuickScan().get()) scan_btn();
        badgeView.enable(!pref.isPastShow().get());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Home_) getActivity()).resetMenu();
    }


	/* Listeners */

    @Click
    void scan_btn() {
        // From API 23 the camera permission is checked at runtime. The scanner opens only when the
        // past-show preference is false; otherwise a license-expired snackbar is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

            } else {
                if (!pref.isPastShow().get())
                    startActivityForResult(new Intent(getActivity(), LeadScanner_.class), REQUEST_SCAN);
                else messageUtil.snackBar(root, getString(R.string.license_expired));
            }
        } else {
            //Below Marshmallow. No need request permission
            if (!pref.isPastShow().get())
                startActivityForResult(new Intent(getActivity(), LeadScanner_.class), REQUEST_SCAN);
            else messageUtil.snackBar(root, getString(R.string.license_expired));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls scan_btn again, which now passes the permission check and applies the
                    // past-show rule.
                    scan_btn();
                } else {
                    // On denial a toast is shown and the scanner is still started.
                    messageUtil.showToast(getString(R.string.camera_permission_denied));
                    startActivityForResult(new Intent(getActivity(), LeadScanner_.class), REQUEST_SCAN);
                }
            }
        }
    }

    @OnActivityResult(REQUEST_SCAN)
    void onResult(int resultCode, Intent data) {
        // Sent before the result code is checked, so the count refreshes even when the scan is
        // cancelled.
        getActivity().sendBroadcast(new Intent("XC_COUNT_STATUS"));
        if (resultCode == RESULT_OK) {
            // LOAD_LIST switches Home_ to tab 0; otherwise the serialized LEAD extra is processed
            // when it is present.
            boolean load_list = data.getBooleanExtra("LOAD_LIST", false);
            if (load_list)
                ((Home_) getActivity()).selectTab(0);
            else {
                //Standard scan. lead processed from lead scanner
                Lead lead = (Lead) data.getSerializableExtra("LEAD");
                if (lead != null)
                    processLead(lead);
            }
        }
    }

    @OnActivityResult(REQUEST_NUMPAD)
    void onNumPad(int resultCode, Intent data) {
        getActivity().sendBroadcast(new Intent("XC_COUNT_STATUS"));
        if (resultCode == RESULT_OK) {
            // The badge number comes from NumPad_ and the last name from badgeView, and a lead is
            // built only when both are present.
            String badge = data.getStringExtra("BADGE");
            if (badge != null) {
                String lastName = badgeView.getText();
                if (Utility.isValid(lastName)) {
                    LogWriter.log("Badge input: " + badge + " " + lastName);
                    Lead lead = new Lead();
                    lead.lNameChar = lastName;
                    lead.badge = badge;
                    lead.username = pref.email().get();
                    lead.licenseKey = pref.lockedLicense().get();
                    // A typed badge is a manual scan.
                    lead.isManualScan = true;
                    lead.allowDupes = pref.isDuplicateScan().get();
                    lead.scannedLocalTime = Calendar.getInstance().getTime();
                    lead.scanUTC = Utility.getScanUTC();

                    badgeView.reset();
                    validateAndProcess(lead);
                } else messageUtil.snackBar(root, getString(R.string.last_name_3_char_long));
            }
        }
    }

    @Click
    void one_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "1");
    }

    @Click
    void two_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "2");
    }

    @Click
    void three_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "3");
    }

    @Click
    void four_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "4");
    }

    @Click
    void five_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "5");
    }

    @Click
    void six_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "6");
    }

    @Click
    void seven_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "7");
    }

    @Click
    void eight_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "8");
    }

    @Click
    void nine_btn() {
        badge_tw.setText(badge_tw.getText().toString() + "9");
    }

    @Click
    void zero_btn() {
        // All digit buttons append to badge_tw; entry such as "0042" keeps its leading zeros in
        // the text.
        String text = badge_tw.getText().toString() ;
        badge_tw.setText(text + "0");
    }

    @Click
    void clear_one() {
        if (badge_tw.getText() != null) {
            String text = badge_tw.getText().toString();
            // Only a blank or whitespace-only text is left as is; otherwise the last character is
            // removed, so "12" becomes "1".
            if (text.trim().length() > 0) {
                text = text.substring(0, text.length() - 1);
                badge_tw.setText(text);
            }
        }
    }

    @Click
    void clear_all() {
        badge_tw.setText("");
    }

    @Click
    void done_btn() {

        if(badge_tw.getText() != null && badge_tw.getText().toString() != null && badge_tw.getText().toString().trim().length() > 0) {

            // Non-numeric or overflowing input leaves badge at 0, which leads to the invalid-badge
            // message; "0042" parses to 42, and the stored badge keeps the string "0042".
            int badge = 0;
            try {
                badge = Integer.parseInt(badge_tw.getText().toString());
            } catch (Exception e) { /* Ignore */ }

            if(badge > 0) {

                String lastName = badgeView.getText();
                String badgeStr = badge_tw.getText().toString();

                LogWriter.log("Badge input: " + badge_tw.getText().toString() + " " + lastName);

                // The log entry is written before the last name is checked, so rejected entries
                // are logged too.
                createLog("Manual Scanned", (badge_tw.getText().toString() + "$" + lastName));

                if (Utility.isValid(lastName)) {
                    Lead lead = new Lead();
                    lead.lNameChar = lastName;
                    lead.badge = badgeStr;
                    lead.username = pref.email().get();
                    lead.licenseKey = pref.lockedLicense().get();
                    lead.isManualScan = true;
                    lead.allowDupes = pref.isDuplicateScan().get();
                    lead.scannedLocalTime = Calendar.getInstance().getTime();
                    lead.scanUTC = Utility.getScanUTC();

                    badgeView.reset();
                    validateAndProcess(lead);

                } else messageUtil.snackBar(root, getString(R.string.last_name_3_char_long));
            } else messageUtil.snackBar(root, getString(R.string.invalid_badge));
        } else messageUtil.snackBar(root, getString(R.string.missing_badge));
    }

    private void createLog(String type, String data) {
        Logs logs = Logs.getInstance(type);
        logs.data = data;
        logsDB.insert(logs);
    }

    @UiThread
    void processLead(Lead lead) {
        // With duplicates allowed the lead is inserted and passed to Home_. Otherwise
        // findDuplicate's result counts as a match when its id is above 0.
        if (pref.isDuplicateScan().get()) {
            leadDB.insert(lead);
            ((Home_) getActivity()).processLead(lead);
        } else {
            Lead existing = leadDB.findDuplicate(lead);
            if (existing.id > 0) {
                messageUtil.snackBar(root, "Duplicate lead.");
                // In kiosk mode a duplicate only shows the snackbar and does not open the existing
                // lead.
                if (!pref.isKioskMode().get())
                    ((Home_) getActivity()).navigateTo(existing);
            } else {
                leadDB.insert(lead);
                ((Home_) getActivity()).processLead(lead);
            }
        }
    }

    void validateAndProcess(Lead lead) {
        // Rapid scan saves and syncs in place without leaving this screen; every other mode goes
        // through processLead.
        if (pref.isRapidScan().get()) {
            if (pref.isDuplicateScan().get()) {
                saveAndSyncLead(lead);
                getActivity().sendBroadcast(new Intent("XC_COUNT_STATUS"));
            } else {
                Lead existing = leadDB.findDuplicate(lead);
                if (existing.id > 0) {
                    messageUtil.snackBar(root, "Duplicate lead");
                } else {
                    saveAndSyncLead(lead);
                    getActivity().sendBroadcast(new Intent("XC_COUNT_STATUS"));
                }
            }
        } else processLead(lead);
    }

    /**
     * The lead is inserted locally before LeadProcessor.process runs, so the row stays whatever
     * the sync outcome. Only an invalid-lead result is shown to the user; the other callbacks just
     * log.
     */
    void saveAndSyncLead(Lead lead) {
        messageUtil.snackBar(root, "Lead scanned : " + lead.badge);
        leadDB.insert(lead);
        leadProcessor.process(true, lead, new LeadProcessor.LeadProcessorListener() {
            @Override
            public void onSuccess() {
                AppLogger.log(":=> Success");
            }

            @Override
            public void onInternetError(String error) {
                AppLogger.log(":=> Error");
            }

            @Override
            public void onNotLoggedIn() {
                AppLogger.log(":=> Not logged in");
            }

            @Override
            public void onInvalidLead() {
                messageUtil.snackBar(root, "Invalid lead");
                AppLogger.log(":=> Invalid lead");
            }
        });
    }
}
