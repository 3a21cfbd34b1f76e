/*
 * Admin screen that shows scan and upload counts plus the stored license, terminal and login. Its
 * maintenance actions are bound by AndroidAnnotations to view clicks: mailing log files or the
 * database, reloading qualifiers and literature, forcing a sync, resetting scans and exporting
 * data. Export runs as a chain. The click shows a progress dialog on the UI thread, and exportData
 * writes the leads CSV in the background. It then hands its path to exportLogData, which writes
 * the logs CSV and shares both files. updateGUI returns to the UI thread to dismiss the dialog and
 * report the outcome.
 */
package com.mireto.activity.activity;

import static com.mireto.activity.util.Utility.csv;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mireto.activity.R;
import com.mireto.activity.db.DBHelper;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.model.Logs;
import com.mireto.activity.model.Qualifier;
import com.mireto.activity.processor.LiteratureProcessor;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.SyncProcessor;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.CSVWriter;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.MessageUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@EActivity
public class Admin extends Base {

    @ViewById
    Toolbar toolbar;
    @Pref
    CPref_ pref;
    @Bean
    LeadDB leadDB;
    @Bean
    LogsDB logsDB;
    @Bean
    QualifierDB qualifierDB;
    @Bean
    QualifierProcessor qualifierProcessor;
    @Bean
    LiteratureProcessor literatureProcessor;
    @Bean
    SyncProcessor syncProcessor;
    @ViewById
    TextView scan_tw, uploaded_tw, logged_tw, version_tw, license_tw, terminal_tw;
    @ViewById
    LinearLayout root;
    /**
     * Created by showProgressDialog and dismissed by updateGUI once the export chain ends, whether
     * it succeeded or failed.
     */
    MaterialDialog progressDialog;
    MessageUtil messageUtil = new MessageUtil(this);

    /**
     * Runs after the annotated views are bound, so toolbar and the text views are non-null here.
     */
    @AfterViews
    void init() {
        toolbar.setTitle("");
        TextView title = toolbar.findViewById(R.id.title_tw);
        title.setText("Admin");

        // The shared toolbar layout carries status and username labels that this screen hides.
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshUploadCount();

        license_tw.setText(pref.lockedLicense().get());
        terminal_tw.setText(pref.terminalID().get());
        logged_tw.setText(pref.email().get());

        version_tw.setText("v4.7");
    }

    /**
     * Queries both counts on the calling thread. It is called again after a complete sync and
     * after resetting scans, so the figures stay current.
     */
    void refreshUploadCount() {
        Long scaned = leadDB.countScannedLead();
        Long uploaded = leadDB.countUploadedLead();

        scan_tw.setText(String.valueOf(scaned));
        uploaded_tw.setText(String.valueOf(uploaded));
    }

    @Click
    void email_logs() {
        // listFiles returns null when the directory is missing, and the check below treats that
        // like an empty directory and reports it with a snack bar.
        File logs = new File(Constant.LOGS_DIR);
        File files[]=logs.listFiles();
        if (files != null && files.length > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for(final File file : files) {
                // KitKat and older take plain file URIs. Newer versions get FileProvider content
                // URIs, because file URIs shared with other apps are rejected from Android 7 on.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    uris.add(Uri.fromFile(file));
                } else {
                    uris.add(getFileUri(file));
                }
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            // Restricting the intent to the Gmail package means the chooser offers only that app.
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } else {
            messageUtil.snackBar(root, getString(R.string.err_log_file_not_found));
        }
    }

    @Click
    void reset_qualifiers() {
        qualifierProcessor.download(new QualifierProcessor.OnQualifierListener() {
            @Override
            public void onComplete() {
                messageUtil.snackBar(root, getString(R.string.qualifiers_survey_reset_complete));
            }

            @Override
            public void onError(String msg) {
                messageUtil.snackBar(root, msg);
            }
        });
    }

    @Click
    void reset_literatures() {
        literatureProcessor.download(new LiteratureProcessor.onLiteratureListner() {
            @Override
            public void onComplete() {
                messageUtil.snackBar(root, getString(R.string.literature_reset_complete));
            }

            @Override
            public void onError(String msg) {
                messageUtil.snackBar(root, msg);
            }
        });
    }

    @Click
    void force_sync() {
        syncProcessor.sync(new SyncProcessor.OnSyncListener() {
            @Override
            public void onSyncComplete(int notSync, int reason) {
                // A non-zero notSync means some items stayed local. Reason 0 is reported as
                // missing internet and any other reason as a generic failure; only a complete sync
                // refreshes the counts.
                if (notSync != 0) {
                    if (reason == 0) {
                        messageUtil.snackBar(root, getString(R.string.internet_requited_to_sync));
                    } else {
                        messageUtil.snackBar(root, getString(R.string.msg_item_not_sync));
                    }
                } else {
                    refreshUploadCount();
                    messageUtil.snackBar(root, getString(R.string.sync_completed));
                }
            }
        });
    }

    @Click
    void export_local_database() {
        // The dialog is shown on the UI thread first; exportData only queues background work and
        // returns at once.
        showProgressDialog();
        exportData();
    }

    @Click
    void invalid_leads() {
        startActivity(new Intent(this, InvalidLeadsActivity_.class));
    }

    @Click
    void send_local_database() {
        // The database file is shared the same way as the logs, with the same KitKat split and
        // Gmail restriction.
        File dbFile = new File(DBHelper.getDBPath(this));
        if (dbFile.exists()) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                uris.add(Uri.fromFile(dbFile));
            } else {
                uris.add(getFileUri(dbFile));
            }
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } else {
            messageUtil.snackBar(root, getString(R.string.err_db_file_not_found));
        }
    }

    @Click
    void reset_scan_offline() {
        // Counts are re-read after the reset so the screen matches the database.
        leadDB.resetAllOffline();
        refreshUploadCount();
        messageUtil.snackBar(root, getString(R.string.all_scan_reset));
    }


    void showProgressDialog() {
        progressDialog = new MaterialDialog.Builder(this)
                .content("Exporting data please wait...")
                .progress(true, 0)
                .show();
    }


    /**
     * Runs on a background thread. The header has 17 fixed columns, then one column per qualifier
     * of the locked license, then Notes and Rating. With 3 qualifiers that is 22 columns, and
     * every row must produce the same count.
     */
    @Background
    protected void exportData() {
        PrintWriter printWriter = null;
        try {
            File myFilePath = new File(Constant.EXPORT_DIR);
            if (!myFilePath.exists()) {
                myFilePath.mkdirs();
            }

            Calendar calendarInstance = Calendar.getInstance();
            // The timestamp keeps repeated exports apart, giving names shaped like
            // leads-yyyy_MM_dd_HH_mm_ss.csv.
            String sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(calendarInstance.getTime());

            String fileName = "leads" + "-" + sdf + ".csv";
            File file = new File(myFilePath,fileName);
            printWriter = new PrintWriter(file);
            String columns = "Record Number,Show Code,License Key,Scan Time/Date,Badge ID,First Name,Last Name,Title,Company,Address,Address 2,City,State,Zip Code,Country,Phone,Email";

            StringBuilder s = new StringBuilder(columns);

            List<Qualifier> qualifiers = qualifierDB.find(pref.lockedLicense().get());
            for(Qualifier qualifier: qualifiers) {
                // Qualifier texts go through the same csv helper as the row values.
                s.append("," + csv(qualifier.text));
            }
            s.append(",Notes,Rating");
            String header = s.toString();

            printWriter.println(header);
            printWriter.flush();

            // Record numbers count written rows starting from 1.
            int recordNumber = 1;

            SimpleDateFormat scanTime = new SimpleDateFormat("MM-dd-yyyy - HH:mm:ss");

            List<Lead> leadsList = leadDB.findScanned("");
            for (final Lead l : leadsList) {
                // Text fields go through csv and are joined with commas. The email field has no
                // trailing comma because each later column adds its own leading one.
                String row = recordNumber + ",";
                row += csv(l.showCode) + ",";
                row += csv(pref.lockedLicense().get()) + ",";

                // Formats the scan moment as month-day-year, a dash, then 24-hour time.
                row += scanTime.format(l.scannedLocalTime) + ",";
                row += csv(l.badge) + ",";
                row += csv(l.firstName) + ",";
                row += csv(l.lastName) + ",";
                row += csv(l.title) + ",";
                row += csv(l.company) + ",";
                row += csv(l.street1) + ",";
                row += csv(l.street2) + ",";
                row += csv(l.city) + ",";
                row += csv(l.state) + ",";
                row += csv(l.zipCode) + ",";
                row += csv(l.country) + ",";
                row += csv(l.phone) + ",";
                row += csv(l.email);


                // Each qualifier contributes exactly one column, in the same order as the header,
                // so rows stay aligned with it.
                for (Qualifier questions: qualifiers) {
                    // type 1 holds free-text answers, the others are yes/no selections
                    if(questions.type == 1) {
                        row += getAnswersForQualifier(questions, l);
                    } else {
                        row += getAnswerForQualifier(questions, l);
                    }
                }

                row += "," + csv(l.notes);
                row += "," + l.rating;

                recordNumber++;
                printWriter.println(row);
                // Flushing after each row pushes it to the file as it is written.
                printWriter.flush();
            }

            // The leads path is passed on so the logs step can share both files together.
            exportLogData(file.getAbsolutePath());
        } catch (Exception e) {
            AppLogger.error(getString(R.string.er_error_export), e);
            updateGUI(e.getMessage());
            // After a failure the logs are still exported; the empty path tells exportLogData that
            // only the logs file is to be shared.
            exportLogData("");
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    /**
     * Background step that writes every stored log entry as five CSV columns in header order, then
     * reports and shares the result. A non-empty filePath is the finished leads file and is shared
     * alongside the logs file.
     */
    @Background
    protected void exportLogData(String filePath) {
        CSVWriter csvWriter = null;
        try {
            File myFilePath = new File(Constant.EXPORT_DIR);
            if (!myFilePath.exists()) {
                myFilePath.mkdirs();
            }

            Calendar calendarInstance = Calendar.getInstance();
            String sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(calendarInstance.getTime());

            String fileName = "logs" + "-" + sdf + ".csv";
            File file = new File(myFilePath,fileName);
            csvWriter = new CSVWriter(new FileWriter(file));
            String columns ="DateTime,Badge,Action,Data,Error";
            String header[] = columns.split(",");
            csvWriter.writeNext(header);
            List<Logs> logs = logsDB.find();
            for (final Logs l : logs) {
                String row[] = new String[5];
                row[0] = l.dateTimeST;
                row[1] = l.badge;
                row[2] = l.action;
                row[3] = l.data;
                row[4] = l.error;
                csvWriter.writeNext(row);

            }
            csvWriter.flush();
            // Both outcomes go through updateGUI, which also dismisses the export progress dialog.
            if(filePath.isEmpty()) {
                updateGUI("Logs exported at:" + file.getAbsolutePath());
                shareFile(file.getAbsolutePath());
            } else {
                updateGUI("Exported at\n" + filePath + "\n" + file);
                shareFile(filePath, file.getAbsolutePath());
            }
        } catch (Exception e) {
            AppLogger.error(getString(R.string.er_error_export), e);
            updateGUI(e.getMessage());
        } finally {
            if (csvWriter != null) {
                // Close errors are printed and ignored so they do not escape the finally block.
                try {
                    csvWriter.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    @UiThread
    protected void updateGUI(String s) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        messageUtil.snackBar(root, s);
    }

    @UiThread
    protected void updateGUI(final File firstFile, final File secondFIle) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        new MaterialDialog.Builder(Admin.this)
                .title("Exported successfully")
                .items(firstFile.getName(), secondFIle.getName())
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            openFile(firstFile);
                        } else if (position == 1) {
                            openFile(secondFIle);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Errors from building the URI or starting the chooser are logged and not shown to the user.
     */
    private void openFile(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(this, "com.mireto.activity.provider", file.getAbsoluteFile());

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (Exception ex) {
            AppLogger.error("Error", ex);
        }
    }


    /**
     * Free-text answer: the first LeadQualifier whose index matches supplies the text, and the
     * column is left empty if none matches. The returned string starts with its own comma.
     */
    private String getAnswersForQualifier(Qualifier qualifies, Lead lead) {
        for(LeadQualifier lq: lead.qualifiers) {
            if(lq.index == qualifies.index) {
                return "," + csv(lq.text);
            }
        }
        return ",";
    }

    /**
     * Selection answer: Y if the lead holds any LeadQualifier with the same index, otherwise N.
     * For example, a lead with answers at indexes 2 and 5 gets Y for qualifier 5 and N for
     * qualifier 4.
     */
    private String getAnswerForQualifier(Qualifier qualifies, Lead lead) {
        for(LeadQualifier lq: lead.qualifiers) {
            if(lq.index == qualifies.index) {
                return ",Y";
            }
        }
        return ",N";
    }

    /**
     * The authority is the package name plus .provider and must match the FileProvider declared
     * for the app; getUriForFile throws for files outside its configured paths.
     */
    private Uri getFileUri(File file) {
        return FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                file);
    }

    /**
     * Shares every given path as one multi-file intent. It uses the same KitKat split as the mail
     * actions but no package restriction, so any matching app can receive it.
     */
    private void shareFile(String ...path) {
        if (path != null) {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("plain/text");

            ArrayList<Uri> uris = new ArrayList<>();
            for(String p: path) {
                File file = new File(p);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    uris.add(Uri.fromFile(file));
                } else {
                    uris.add(getFileUri(file));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Send mail"));
        } else {
            messageUtil.snackBar(root, getString(R.string.err_db_file_not_found));
        }
    }
}
