/*
 * Turns Lead records into printable text and sends it to a Bluetooth printer. The print overloads
 * format one lead or a list with getFormattedLead, which builds CRLF-separated lines controlled by
 * preference flags. printLead then writes the bytes on a new thread, and afterwards dismisses the
 * progress dialog through updateUI and reports failures through showError. Qualifier questions are
 * looked up in qualifierDB under the locked license. leadToHtml builds an HTML version of the same
 * lead details with <br/> breaks.
 */
package com.mireto.activity.comp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.QAnswer;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;

import org.androidannotations.annotations.UiThread;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * context, pref and qualifierDB are not assigned in this class, so they must be set before any
 * formatting or printing method runs.
 */
public class PrintUtil {
    Context context;
    CPref_ pref;
    QualifierDB qualifierDB;

    /**
     * Set by showDialog and dismissed by updateUI, and only the most recent dialog is referenced.
     */
    MaterialDialog dialog;

    @SuppressLint("InlinedApi")
    final String[] PERMISSIONS = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;

    private void askPermissions(
            ActivityResultLauncher<String[]> _multiplePermissionLauncher
    ) {

        if (!hasPermissions(PERMISSIONS)) {
            Log.d("PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            _multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
        }

    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first missing
     * one; a null array gives false and an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Optional text fields are added only when they are non-blank after trimming, while badge, the
     * city line and rating are always written. String concatenation turns a null in those into the
     * text null.
     */
    public String leadToHtml(Lead item) {
        // Month first and 24-hour clock. A lead with no scan time leaves the Entered time blank.
        SimpleDateFormat outputFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String entered = item.scannedLocalTime != null ? outputFormatter.format(item.scannedLocalTime) : "";
        String body = "";
        // The record number appears only for a positive no; zero or a negative value gives just
        // the Entered time.
        if (item.no > 0) {
            body += "<b>Record " + item.no + "  Entered: " + entered + " </b><br/>";
        } else {
            body += "<b>Entered: " + entered + " </b><br/>";
        }
        body += "Badge:" + item.badge + "<br/>";
        if (item.firstName != null && item.firstName.trim().length() > 0)
            body += "First Name:  " + item.firstName + "<br/>";
        if (item.lastName != null && item.lastName.trim().length() > 0)
            body += "Last Name:  " + item.lastName + "<br/>";
        if (item.title != null && item.title.trim().length() > 0)
            body += "Title:  " + item.title + "<br/>";

        if (item.company != null && item.company.trim().length() > 0)
            body += "Company:  " + item.company + "<br/>";

        // Example: street1 "12 Main St" and street2 "Apt 4" give "12 Main St Apt 4", while street2
        // alone keeps a leading space, " Apt 4".
        String address = "";
        if (item.street1 != null && item.street1.trim().length() > 0)
            address = item.street1;
        if (item.street2 != null && item.street2.trim().length() > 0)
            address += " " + item.street2;

        if (address != null && address.length() > 0)
            body += "Address:  " + address + " <br/>";


        body += "City/ST/Zip/Country:  " + Utility.combine(item.city, item.state, item.zipCode, item.country) + "<br/>";

        if (item.phone != null && item.phone.trim().length() > 0)
            body += "Telephone:  " + item.phone + "<br/>";
        if (item.email != null && item.email.trim().length() > 0)
            body += "Email:  " + item.email + "<br/>";

        body += "Rating:  " + item.rating + "<br/>";
        // One try covers both qualifiers and notes, so any exception in the loop, such as a null
        // qualifiers list, also drops the notes section and keeps only the fields built so far.
        try {
            if (item.qualifiers.size() > 0) {
                body += "<b>QUALIFIERS</b><br/>";
                for (LeadQualifier qualifier : item.qualifiers) {
                    // qualifier.index counts from 1 into the license's qualifier list, so index 1
                    // reads position 0, and an index of 0 or past the end throws and is caught
                    // below. The list is fetched again for each answered qualifier.
                    Qualifier q = qualifierDB.find(pref.lockedLicense().get()).get(qualifier.index - 1);

                    // A type 0 question is printed alone, and only when the stored text is
                    // non-blank; any other type prints question:answer.
                    if (q.type == 0) {
                        if (qualifier.text != null && qualifier.text.trim().length() > 0)
                            body += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"  + q.text + "<br/>";
                    } else
                        body += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"  + q.text + ":" + qualifier.text + "<br/>";
                }
            }

            if (Utility.isValid(item.notes)) {
                body += "<b>Notes</b><br/>";
                body += item.notes + "<br/>";
            }
        } catch (Exception ex) {
            AppLogger.error("Error in qualifier filling", ex);
        }
        return body;
    }

    public void print(boolean isShowProgress, List<Lead> items) {
        printLead(isShowProgress, getFormattedLead(items));
    }

    public void print(boolean isShowProgress, Lead lead) {
        printLead(isShowProgress, getFormattedLead(lead));
    }

    /**
     * Concatenates the per-lead text in list order, and each lead's trailing blank lines keep them
     * apart. An empty list gives an empty string, which printLead still sends.
     */
    String getFormattedLead(List<Lead> leads) {
        String body = "";

        for (Lead item : leads) {
            body += getFormattedLead(item);
        }
        return body;
    }

    /**
     * Builds one lead with CRLF line endings under three preferences. isPrintQRCode prepends a QR
     * block, isPrintBasicInfo leaves out rating, qualifiers and notes, and isPrintBlankQualifier
     * appends an empty questionnaire for the locked license.
     */
    String getFormattedLead(Lead item) {
        SimpleDateFormat outputFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String body = "";

        // A printer command block that draws a QR barcode and ends in its own PRINT, ahead of the
        // text lines. Its payload is badge, showCode, first name, last name and company, each
        // passed through Utility.toString and joined with $.
        if (pref.isPrintQRCode().get()) {
            String qrString = "! 0 200 200 500 1\r\n";
            qrString += "B QR 10 100 M 2 U 10\r\n";
            qrString += "MA," + Utility.toString(item.badge) +
                    "$" + Utility.toString(item.showCode) +
                    "$" + Utility.toString(item.firstName) +
                    "$" + Utility.toString(item.lastName) +
                    "$" + Utility.toString(item.company) + "\r\n";

            qrString += "ENDQR\r\n";
            qrString += "PRINT\r\n";

            body += qrString;
        }

        if (item.scannedLocalTime != null)
            body += "Entered:      " + outputFormatter.format(item.scannedLocalTime) + "\r\n";
        if (item.no > 0)
            body += "Record:       " + item.no + "\r\n";

        body += "Badge:        " + item.badge + "\r\n";
        if (item.firstName != null && item.firstName.trim().length() > 0)
            body += "First Name:   " + item.firstName + "\r\n";
        if (item.lastName != null && item.lastName.trim().length() > 0)
            body += "Last Name:    " + item.lastName + "\r\n";
        if (item.title != null && item.title.trim().length() > 0)
            body += "Title:        " + item.title + "\r\n";

        if (item.company != null && item.company.trim().length() > 0)
            body += "Company:      " + item.company + "\r\n";

        String address = "";
        if (item.street1 != null && item.street1.trim().length() > 0)
            address = item.street1;
        if (item.street2 != null && item.street2.trim().length() > 0)
            address += " " + item.street2;

        if (address != null && address.length() > 0)
            body += "Address:      " + address + "\r\n";


        body += "City/ST/Zip/Country:  " + Utility.combine(item.city, item.state, item.zipCode, item.country) + "\r\n";

        if (item.phone != null && item.phone.trim().length() > 0)
            body += "Telephone:    " + item.phone + "\r\n";
        if (item.email != null && item.email.trim().length() > 0)
            body += "Email:        " + item.email + "\r\n";
        if (!pref.isPrintBasicInfo().get()) {

            body += "Rating:       " + item.rating + "\r\n";
            // Unlike leadToHtml, this try wraps only the qualifier loop, so a lookup failure still
            // lets notes print, and a null qualifiers list is skipped instead of throwing.
            try {
                if (item.qualifiers != null && item.qualifiers.size() > 0) {
                    body += "QUALIFIERS:\r\n";
                    for (LeadQualifier qualifier : item.qualifiers) {

                        Qualifier q = qualifierDB.find(pref.lockedLicense().get()).get(qualifier.index - 1);


                        if (q.type == 0) {
                            if (qualifier.text != null && qualifier.text.trim().length() > 0)
                                body += q.text + "\r\n";
                        } else
                            body += q.text + ":" + qualifier.text + "\r\n";
                    }
                }
            } catch (Exception ex) {
                AppLogger.error("Error in filling qualifier", ex);
            }

            // Notes print as a heading plus their text, or as "Notes: NA" when Utility.isValid
            // rejects them.
            if (Utility.isValid(item.notes)) {
                body += "NOTES:\r\n";
                body += item.notes + "\r\n";
            } else
                body += "Notes: NA\r\n";
        }

        // Appends every qualifier of the locked license as a blank form: a type 0 qualifier
        // becomes one checkbox line, and any other type becomes the question followed by one
        // checkbox per answer.
        if (pref.isPrintBlankQualifier().get()) {
            List<Qualifier> qualifiers = qualifierDB.find(pref.lockedLicense().get());

            for (Qualifier qualifier : qualifiers) {
                if (qualifier.type == 0) {
                    body += "[ ]  " + qualifier.text + "\r\n";

                } else {
                    body += qualifier.text + "\r\n";
                    for (QAnswer qAnswer : qualifier.qAnswers) {
                        // Answers marked ::other:: become a write-in line. Example: customText
                        // "Other::other::" prints "Other____________________", while customText
                        // exactly "::other::" leaves nothing, so the label falls back to "Other
                        // :".
                        if (qAnswer.customText.indexOf("::other::") > -1) {
                            String answer = qAnswer.customText.replaceAll("::other::", "");
                            if (answer == null || answer.trim().length() == 0)
                                answer = "Other :";
                            body += answer + "____________________\r\n";
                        } else
                            body += "[ ]  " + qAnswer.text + "\r\n";
                    }
                }
            }
        }

        body += "\r\n\r\n";

        return body;
    }

    /**
     * Logs the text and optionally shows the dialog on the calling thread, then does the Bluetooth
     * work on a new thread so the caller is not blocked. The outer finally runs on success and
     * failure, so updateUI is always reached.
     */
    void printLead(boolean isShowProgress, final String formatted) {
        AppLogger.log(formatted);
        if (isShowProgress)
            showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A looper is required before handlers can be created on this thread
                    Looper.prepare();

                    // Instantiate insecure connection for given Bluetooth&reg; MAC Address.
                    Connection connection = new BluetoothConnection(pref.printerMAC().get());

                    connection.open();
                    try {
                        // String.getBytes uses the platform default charset, so characters outside
                        // it may not print as entered.
                        connection.write(formatted.getBytes());
                    } finally {
                        // Make sure to close connection when finished to prevent resource leaks. Keep in mind
                        // your code will not be able to reconnect if connection remains open.
                        connection.close();
                    }
                } catch (Exception e) {
                    AppLogger.log("Error" + e.getMessage());
                    // On a PrintUtil_ instance, this call and updateUI are posted to the main
                    // thread, which the Toast and dialog need.
                    showError(context.getString(R.string.er_in_printing), e);

                } finally {
                    AppLogger.log("Finally");
                    Looper.myLooper().quit();
                    updateUI();
                }
            }
        }).start();

    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so it stays up until updateUI dismisses
     * it.
     */
    void showDialog() {
        dialog = new MaterialDialog.Builder(context).theme(Theme.LIGHT).content("Printing lead please wait...").progress(true, 0).cancelable(false).show();
    }

    /**
     * Does nothing when no dialog was shown, so prints without progress reach here harmlessly.
     */
    @UiThread
    void updateUI(
    ) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    /**
     * The exception message is appended straight after the prefix when an exception is given.
     */
    @UiThread
    void showError(String message, Exception ex) {
        if (ex != null) {
            Toast.makeText(context, message + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
