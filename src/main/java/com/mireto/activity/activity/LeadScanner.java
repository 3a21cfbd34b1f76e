/*
 * Camera and manual badge capture screen for leads. A code from ScannerLiveView, or a typed badge
 * plus last name, is turned into a field array and passed to handleLead, which builds a Lead from
 * the stored account and setting values. In rapid mode the lead is saved locally and handed to
 * LeadProcessor, and the scanner restarts a second later on restartHandler. Otherwise the lead
 * goes back to the caller in the result intent and the screen closes. The rapid, duplicate and
 * validate flags in the shared preferences decide these branches, and each scanned code and each
 * accepted typed badge is also written to the logs table.
 */
package com.mireto.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.Logs;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.processor.LeadProcessor;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.BadgeView;

import eu.livotov.labs.android.camview.ScannerLiveView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Calendar;

@EActivity(R.layout.lead_scanner)
public class LeadScanner extends Base implements ScannerLiveView.ScannerViewEventListener {

    @Pref
    CPref_ pref;

    @ViewById(R.id.rapid_tw)
    TextView rapid_tw;
    @ViewById(R.id.badge_tw)
    TextView badge_tw;
    @ViewById(R.id.root)
    RelativeLayout root;
    @ViewById(R.id.btn)
    Button btn;
    @ViewById(R.id.badgeView)
    BadgeView badgeView;
    @ViewById(R.id.camView)
    ScannerLiveView camView;
    @Bean
    LeadDB leadDB;

    @Bean
    ParamsBuilder paramsBuilder;
    @Bean
    LeadProcessor leadProcessor;
    @Bean
    LogsDB logsDB;
    /**
     * Runs the delayed scanner restarts after a scan; onPause drops those still pending.
     */
    Handler restartHandler = new Handler();

    /**
     * Restores the rapid toggle from preferences. In rapid mode the bottom button reads Done,
     * because finishing then asks the caller to reload its list.
     */
    @AfterViews
    void init() {
        rapid_tw.setSelected(pref.isRapidScan().get());
        if (pref.isRapidScan().get())
            btn.setText("Done");

        // Completing the badge text input triggers nothing; a lead is only submitted through
        // submit_btn.
        badgeView.setInputCompleteListener(new BadgeView.InputCompleteListener() {
            @Override
            public void onTextComplete() {

            }
        });
    }


    /**
     * The listener is set before the scanner starts, so each decoded code reaches onCodeScanned
     * while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        camView.setScannerViewEventListener(this);
        camView.startScanner();
    }


    @Override
    public void onPause() {
        super.onPause();
        // A restart still pending from a scan would start the scanner again while paused.
        restartHandler.removeCallbacksAndMessages(null);
        camView.stopScanner();
    }


    /**
     * Without rapid mode no result is set, so the caller sees the default cancelled result.
     */
    @Click(R.id.btn)
    void btn() {
        if (pref.isRapidScan().get()) {
            setResult(RESULT_OK, getIntent().putExtra("LOAD_LIST", true));
        }
        finish();
    }

    /**
     * Rejects an empty badge, then any text that does not parse to a positive int. A parse failure
     * leaves badge at 0, so "abc" and "-5" both show invalid_badge. The lead keeps the raw text,
     * so "0042" passes the check as 42 but is stored as "0042".
     */
    @Click(R.id.submit_btn)
    void submit_btn() {
        if (!(badge_tw.getText() != null && badge_tw.getText().toString() != null && badge_tw.getText().toString().trim().length() > 0)) {
            messageUtil.snackBar(root, getString(R.string.missing_badge));
            return;
        }
        int badge = 0;
        try {
            badge = Integer.parseInt(badge_tw.getText().toString());
        } catch (Exception e) {
        }

        if (badge <= 0) {
            messageUtil.snackBar(root, getString(R.string.invalid_badge));
            return;
        }

        String lName = badgeView.getText();
        String badgeText = badge_tw.getText().toString();
        if (Utility.isValid(lName)) {
            LogWriter.log("Badge input: " + badge_tw.getText().toString() + " " + lName);
            createLog("Manual Scanned", badge_tw.getText().toString() + "$" + lName);
            // Manual entries have no show code or first name, so those fields are empty and the
            // last name fills field 3.
            handleLead(new String[]{badgeText, "", "", lName}, true);
        } else {
            messageUtil.snackBar(root, getString(R.string.last_name_3_char_long));
        }
    }

    /**
     * Flips the rapid flag and the button label together, then broadcasts XC_RAPID_STATUS so
     * receivers elsewhere can follow the change.
     */
    @Click(R.id.rapid)
    void rapid() {
        if (rapid_tw.isSelected()) {
            rapid_tw.setSelected(false);
            pref.edit().isRapidScan().put(false).apply();
            btn.setText("Cancel");
        } else {
            messageUtil.snackBar(root, getString(R.string.msg_battery_drain));
            pref.edit().isRapidScan().put(true).apply();
            rapid_tw.setSelected(true);
            btn.setText("Done");
        }

        sendBroadcast(new Intent("XC_RAPID_STATUS"));
    }

    /**
     * leadString must hold 4 or 5 fields: badge, show code, first name, last name and optional
     * company, e.g. "1234$SHOW$Ann$Lee". Any other shape restarts the scanner and shows "Invalid
     * lead". isManualScan tells a typed badge from a scanned one.
     */
    void handleLead(String[] leadString, boolean isManualScan) {
        if (leadString == null || (leadString.length != 4 && leadString.length != 5)) {
            camView.stopScanner();
            camView.startScanner();
            messageUtil.snackBar(root, "Invalid lead");

            return;
        }


        Lead lead = new Lead();
        lead.username = pref.email().get();
        lead.licenseKey = pref.lockedLicense().get();
        lead.badge = leadString[0];
        lead.isManualScan = isManualScan;
        lead.allowDupes = pref.isDuplicateScan().get();
        // Both lNameChar and lastName take field 3.
        lead.lNameChar = leadString[3];
        lead.showCode = leadString[1];
        lead.firstName = leadString[2];
        lead.lastName = leadString[3];
        lead.scanUTC = Utility.getScanUTC();
        if (leadString.length == 5)
            lead.company = leadString[4];

        lead.scannedLocalTime = Calendar.getInstance().getTime();

        AppLogger.log("==============================");
        // dup is read without a null check, so findDuplicate must return a Lead; an id above 0
        // marks a stored match.
        Lead dup = leadDB.findDuplicate(lead);
        AppLogger.log("=====> " + dup.id);

        // With duplicates allowed the lead is always saved. When a match exists and duplicates are
        // off, nothing is saved unless the user taps Yes, which turns duplicates on, broadcasts
        // Setting_changes and then saves. With no match the lead is saved.
        if (pref.isRapidScan().get()) {
            if (pref.isDuplicateScan().get()) {
                saveLead(lead);
            } else if (dup.id > 0) {
                Snackbar snackbar = Snackbar.make(camView, getString(R.string.msg_enable_duplicate), Snackbar.LENGTH_SHORT);

                snackbar.setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                snackbar.setAction("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pref.edit().isDuplicateScan().put(true).apply();
                        sendBroadcast(new Intent("Setting_changes"));
                        saveLead(lead);
                    }
                });
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(10);
                // The cast expects the snackbar view to sit in a FrameLayout parent; the view is
                // then centered with 20 dp side margins.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
                params.setMargins(dpToPixel(20.0F), 0, dpToPixel(20.0F), 0);
                params.gravity = Gravity.CENTER;
                sbView.setLayoutParams(params);
                snackbar.show();
            } else {
                saveLead(lead);
            }

            // Posted on restartHandler so onPause can cancel it. The one-second pause applies to
            // every rapid branch, including the one still waiting for Yes.
            restartHandler.postDelayed(new Runnable() {
                public void run() {
                    camView.stopScanner();
                    camView.startScanner();
                }
            }, 1000);
        } else {
            // Outside rapid mode nothing is saved here; the caller receives the lead under LEAD.
            setResult(RESULT_OK, getIntent().putExtra("LEAD", lead));
            finish();
        }
    }

    /**
     * Inserts the lead locally first, clears both inputs for the next entry, then sends the lead
     * through LeadProcessor. Each outcome is only logged, with no message to the user.
     */
    void saveLead(Lead lead) {
        messageUtil.snackBar(root, "Lead scanned : " + lead.badge);
        leadDB.insert(lead);
        badge_tw.setText("");
        badgeView.setText("");
        leadProcessor.process(false, lead, new LeadProcessor.LeadProcessorListener() {
            @Override
            public void onSuccess() {
                AppLogger.log(":=> Success");
            }

            @Override
            public void onInternetError(String msg) {
                AppLogger.log(":=> Error");
            }

            @Override
            public void onNotLoggedIn() {
                AppLogger.log(":=> Not logged in");
            }

            @Override
            public void onInvalidLead() {
                AppLogger.log(":=> Invalid lead");
            }
        });
    }

    @Override
    public void onScannerStarted(ScannerLiveView scanner) {
    }

    @Override
    public void onScannerStopped(ScannerLiveView scanner) {
    }

    @Override
    public void onScannerError(Throwable err) {
    }

    /**
     * Plays a 200 ms alarm-stream tone, then vibrates for 500 ms. Each step has its own try, so a
     * failure in one does not skip the other.
     */
    void feedback() {
        try {
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            // Its native audio track is freed once the tone has played.
            new Handler().postDelayed(toneG::release, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a Logs entry for the given type, attaches the raw data and stores it.
     */
    private void createLog(String logType, String logData) {
        Logs logs = Logs.getInstance(logType);
        logs.data = logData;

        logsDB.insert(logs);
    }


    /**
     * Feedback and logging come first, for valid and invalid codes alike.
     */
    @Override
    public void onCodeScanned(String data) {
        feedback();
        AppLogger.log("Barcode :=> " + data);
        LogWriter.log("Barcode scanned: " + data);
        createLog("Badge Scanned", data);
        if (pref.isValidateScan().get()) {

            // The first $ must be at index 2 or later, so the badge part has at least two
            // characters. "1234$SHOW$Ann$Lee" has it at 4 and splits into 4 fields, while "A$B" is
            // rejected. split drops trailing empty fields, so "1234$SHOW$Ann$Lee$" also gives 4.
            if (data.indexOf("$") > 1) {
                String[] leadString = data.split("\\$");
                handleLead(leadString, false);
            } else {
                // Invalid codes restart the scanner after a second, on the same handler that
                // onPause clears.
                messageUtil.snackBar(root, "Invalid lead");
                restartHandler.postDelayed(new Runnable() {
                    public void run() {
                        camView.stopScanner();
                        camView.startScanner();
                    }
                }, 1000);
            }
        } else {
            if (data.indexOf("$") > 1) {
                String[] leadString = data.split("\\$");
                handleLead(leadString, false);
            } else {
                // Without validation, a code lacking a usable $ becomes the badge with four empty
                // fields. That makes a 5-field array, which passes handleLead's length check.
                handleLead(new String[]{data, "", "", "", ""}, false);

            }
        }
    }
}
