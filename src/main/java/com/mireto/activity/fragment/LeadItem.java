/*
 * Shows one scanned lead in detail and runs the actions a user can take on it: rating, notes,
 * survey qualifiers, literature, forwarding and follow-up e-mail, calendar reminder, photos,
 * Bluetooth printing and a manual server refresh. The shared field lead is the state every method
 * reads and changes, so it must be set before init() runs. init() fills the views, draws the tick
 * indicators, builds the recent-scan and attachment strips and registers the permission launcher.
 * Each edit is saved through updateLead into leadDB; when live sync is on it is also sent to the
 * server, otherwise lead.isOnline is set false. Methods such as onQualifierResult and
 * onDetailResult reload the lead by id after another screen has changed it, then redraw the ticks.
 */
package com.mireto.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.R;
import com.mireto.activity.XApp;
import com.mireto.activity.activity.AttachmentDetail_;
import com.mireto.activity.activity.EmailTextLeads_;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.activity.LiteratureActivity_;
import com.mireto.activity.activity.Survey_;
import com.mireto.activity.adapter.AttachmentAdapter;
import com.mireto.activity.adapter.ItemClickListener;
import com.mireto.activity.adapter.RecentLeadAdapter;
import com.mireto.activity.comp.ImageChooser_;
import com.mireto.activity.comp.PrintUtil;
import com.mireto.activity.db.EmailTemplateDB;
import com.mireto.activity.db.ForwardLeadDB;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LogsDB;
import com.mireto.activity.db.QualifierDB;
import com.mireto.activity.db.VIPDB;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.EmailTemplate;
import com.mireto.activity.model.ForwardLead;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.Logs;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.net.XMLApi;
import com.mireto.activity.processor.LeadRefreshProcessor;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.LogWriter;
import com.mireto.activity.util.Utility;
import com.mireto.activity.widgets.CIconView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * init() and each action method read the view, adapter, database and preference fields directly,
 * so all of them must hold values before any of these methods runs.
 */
public class LeadItem extends BaseFragment {

    ScrollView root;

    TextView sr_no_tw;

    TextView scan_time_tw;

    RelativeLayout expand_container;

    LinearLayout lead_detail_container;

    LinearLayout offline_container;

    TextView name_tw;

    TextView company_tw;

    TextView badge_tw;

    TextView title_tw;

    TextView street_tw;

    TextView street2_tw;

    TextView address_tw;

    TextView phone_tw;

    TextView email_tw;

    LinearLayout lr_container;

    /**
     * Shown only when the printer preference is on; see bindModel.
     */
    CIconView print_tw;

    TextView rate_tw;

    /**
     * Painted yellow once the lead has any rating and gray at rating 0, by refreshIndicators.
     */
    CIconView rate_icon;

    LinearLayout notes_container;

    TextView note_tw;

    /**
     * Its text switches between the expand and collapse icon strings as expand_tw() opens or
     * closes a panel.
     */
    CIconView expand_tw;

    TextView refresh_lead_btn;

    LinearLayout recent_lead_container;

    /**
     * The label is rewritten with the attachment count in parentheses each time refreshIndicators
     * runs.
     */
    TextView image_gallery_tw;

    /**
     * Its text is set inside isVip(), and bindModel shows it only when a VIP message exists.
     */
    TextView vip_tw;

    LinearLayout attachment_container;



    //Tick indicators
    CIconView survey_qualifiers_tick, notes_tick, forward_lead_tick, image_gallery_tick;

    CIconView send_literature_tick;

    CIconView send_followup_tick;

    RecyclerView recent_list;


    /**
     * Used with flag true for the manual refresh button and with flag false when edits are saved
     * to the server.
     */
    LeadRefreshProcessor leadRefreshProcessor;

    RecyclerView attachment_list;

    AttachmentAdapter attachmentAdapter;

    RecentLeadAdapter recentLeadAdapter;

    PrintUtil printUtil;

    ParamsBuilder paramsBuilder;


    CPref_ pref;

    QualifierDB qualifierDB;

    LeadDB leadDB;

    LogsDB logsDB;

    ForwardLeadDB forwardLeadDB;

    EmailTemplateDB emailTemplateDB;

    VIPDB vipdb;

    /**
     * The one lead shown; the actions change it in place, and several result handlers replace it
     * with a fresh copy from leadDB.
     */
    Lead lead;

    /**
     * Request codes given to startActivityForResult, one for each screen this fragment opens.
     */
    static final int REQUEST_QUALIFIER = 101;

    static final int REQUEST_EMAIL = 102;

    static final int REQUEST_FORWARD_LEAD = 103;

    static final int REQUEST_BLUETOOH = 104;

    static final int REQUEST_DETAIL = 105;

    static final int REQUEST_IMAGE_CHOOSER = 4001;

    static final int REQUEST_LITURATURE = 106;

    /**
     * Registered in initPermissions and used only on Android 12 and later, where Bluetooth needs
     * runtime permissions.
     */
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Android 12 runtime Bluetooth permissions; PERMISSIONS[0] is the one checked for a rationale
     * after a denial.
     */
    final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};


    /**
     * Text colors for the rating icon, chosen by refreshIndicators from whether lead.rating is
     * above zero.
     */
    ColorStateList yellow_icon_text_selector;
    ColorStateList gray_icon_text_selector;

    /**
     * Shows the Home_ image menu only while this fragment is resumed, and sets the app-wide
     * HOME_MENU flag to 1; onPause reverses both. The cast to XApp is unconditional, so the host
     * application must be an XApp.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof Home_) ((Home_) getActivity()).showImageMenu();
        ((XApp) getActivity().getApplication()).HOME_MENU = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof Home_) ((Home_) getActivity()).hideImageMenu();
        ((XApp) getActivity().getApplication()).HOME_MENU = 0;
    }

    /**
     * Order matters: bindModel fills the views that refreshIndicators and handleNoteVisibility
     * then adjust. AndroidX rejects registerForActivityResult once a fragment is past its created
     * state, so init() has to run early in the lifecycle.
     */
    void init() {
        if(getActivity() instanceof Home_) ((Home_)getActivity()).setTitle("Lead Detail");

        bindModel();
        refreshIndicators();
        handleNoteVisibility();
        initRecentScan();
        initAttachment();
        initPermissions();
    }
    /**
     * Keeps the contract and launcher in fields so that askPermissions and the result callback can
     * both launch the same request.
     */
    private void initPermissions() {
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
            // A denial relaunches the request while Android would still show it (both permissions
            // are one group, so the first answers for both); it repeats until both are granted or
            // they are denied for good. A grant does not print by itself; the print action has to
            // be tapped again.
            if(isGranted.containsValue(false) && shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });
    }

    /**
     * A tap on the whole header row acts like a tap on the expand icon.
     */
    void expand_container() {
        expand_tw();
    }

    /**
     * On Android 12 (S) and later it checks the runtime Bluetooth permissions and prints at once
     * if they are granted. Earlier versions have no such permissions, so it asks the system to
     * turn Bluetooth on and prints in onBluetoothResult.
     */
    void print_tw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            askPermissions(multiplePermissionLauncher);
        }else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_BLUETOOH);
        }
    }
    /**
     * The parameter hides the field of the same name, but print_tw passes that field, so both are
     * the same launcher.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {

        if(!hasPermissions(PERMISSIONS)) {
            Log.d("PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            multiplePermissionLauncher.launch(PERMISSIONS);
        }
        else {
            printUtil.print(false, lead);
            Log.d("PERMISSIONS", "All permissions are already granted");
        }
    }

    /**
     * Returns false as soon as one permission is missing, so later ones are not checked or logged.
     * A null array gives false; an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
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
     * Blocked while the license has expired (isPastShow). The dialog uses autoDismiss(false), so
     * Clear keeps it open for another choice. Star taps write lead.rating at once; the value
     * reaches the database only when OK runs updateLead or sendRatingToServer.
     */
    void rate_leads() {
        if (pref.isPastShow().get()) {
            messageUtil.snackBar(root, getString(R.string.license_expired));
            return;
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("Lead Rating")
                .theme(Theme.LIGHT)
                .customView(R.layout.rate_dlg, true)
                .autoDismiss(false)
                .positiveText("OK")
                .negativeText("Clear")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clear unselects all five stars and sets the rating to 0. The dialog
                        // stays open so the user can still pick stars or press OK.
                        for (int i = 0; i < 5; i++) {
                            rate_icons[i].setSelected(false);
                        }
                        lead.rating = 0;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        // The change is recorded twice: as a line in the log file and as a
                        // "Rating" row in LogsDB, keyed by badge.
                        LogWriter.log("Rating: '" + lead.rating + "' changed for badge: " + lead.badge);
                        Logs log = Logs.getInstance("Rating");
                        log.badge = lead.badge;
                        log.data = lead.rating + "";
                        logsDB.insert(log);

                        // With live sync, sendRatingToServer saves locally first and then posts.
                        // Without it, the lead is marked not online so it can be synced later.
                        if (pref.isLiveSync().get()) {
                            sendRatingToServer();
                            refreshIndicators();
                        }
                        else {
                            lead.isOnline = false;
                            updateLead(lead);
                            refreshIndicators();
                        }

                    }
                }).build();

        // The star views can only be looked up after build(), and all five must be in rate_icons
        // before the loop below marks the current rating.
        rate_icons[0] = dialog.getCustomView().findViewById(R.id.star1_tw);
        rate_icons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping star n selects the first n stars and clears the rest. For example, star
                // 3 selects indexes 0 to 2 and sets the rating to 3.
                rate_icons[0].setSelected(true);
                rate_icons[1].setSelected(false);
                rate_icons[2].setSelected(false);
                rate_icons[3].setSelected(false);
                rate_icons[4].setSelected(false);
                lead.rating = 1;
            }
        });

        rate_icons[1] = dialog.getCustomView().findViewById(R.id.star2_tw);
        rate_icons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rate_icons[0].setSelected(true);
                rate_icons[1].setSelected(true);
                rate_icons[2].setSelected(false);
                rate_icons[3].setSelected(false);
                rate_icons[4].setSelected(false);
                lead.rating = 2;
            }
        });

        rate_icons[2] = dialog.getCustomView().findViewById(R.id.star3_tw);
        rate_icons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rate_icons[0].setSelected(true);
                rate_icons[1].setSelected(true);
                rate_icons[2].setSelected(true);
                rate_icons[3].setSelected(false);
                rate_icons[4].setSelected(false);
                lead.rating = 3;
            }
        });

        rate_icons[3] = dialog.getCustomView().findViewById(R.id.star4_tw);
        rate_icons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rate_icons[0].setSelected(true);
                rate_icons[1].setSelected(true);
                rate_icons[2].setSelected(true);
                rate_icons[3].setSelected(true);
                rate_icons[4].setSelected(false);
                lead.rating = 4;
            }
        });

        rate_icons[4] = dialog.getCustomView().findViewById(R.id.star5_tw);
        rate_icons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lead.rating = 5;
                for (int i = 0; i < 5; i++) {
                    rate_icons[i].setSelected(true);
                }
            }
        });

        // Marks the stored rating when the dialog opens; rating 2 lights indexes 0 and 1. This
        // relies on the rating staying in 0 to 5, the only values the taps and Clear set.
        for (int i = 0; i < lead.rating; i++) {
            rate_icons[i].setSelected(true);
        }

        dialog.show();
    }

    /**
     * The survey opens only when qualifiers exist for the locked license; otherwise a snackbar
     * explains that the survey is empty.
     */
    void survey_qualifiers() {
        if (pref.isPastShow().get()) {
            messageUtil.snackBar(root, getString(R.string.license_expired));
            return;
        }

        if (qualifierDB.countOf(pref.lockedLicense().get()) > 0) {
            Intent intent = new Intent(getActivity(), Survey_.class);
            intent.putExtra("LEAD_ID", lead.id);
            startActivityForResult(intent, REQUEST_QUALIFIER);
        }
        else {
            messageUtil.snackBar(root, getString(R.string.empty_qualifiers_survey));
        }
    }

    /**
     * Gated on the same qualifier count as the survey, not on any literature count, and shows the
     * same empty-survey message.
     */
    void send_literature() {
        if (pref.isPastShow().get()) {
            messageUtil.snackBar(root, getString(R.string.license_expired));
            return;
        }

        if (qualifierDB.countOf(pref.lockedLicense().get()) > 0) {
            Intent intent = new Intent(getActivity(), LiteratureActivity_.class);
            intent.putExtra("LEAD_ID", lead.id);
            startActivityForResult(intent, REQUEST_LITURATURE);
        }
        else {
            messageUtil.snackBar(root, getString(R.string.empty_qualifiers_survey));
        }
    }

    /**
     * Blocked while the license has expired. The note is stored with no line breaks, and the
     * dialog stays open until OK because autoDismiss is off.
     */
    void notes() {
        if (pref.isPastShow().get()) {
            messageUtil.snackBar(root, getString(R.string.license_expired));
            return;
        }

        MaterialDialog note_dialog = new MaterialDialog.Builder(getActivity())
                .title("Notes")
                .theme(Theme.LIGHT)
                .customView(R.layout.notes_dlg, true)
                .autoDismiss(false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The keyboard is hidden while the EditText is still attached, before the
                        // dialog is dismissed.
                        Utility.hideKeyboard(notes_ed);
                        dialog.dismiss();

                        // Newlines become spaces, so a note typed over three lines is kept as one
                        // line in the lead, the log file and the Logs row.
                        lead.notes = notes_ed.getText().toString();
                        lead.notes =  lead.notes.replace("\n", " ");

                        LogWriter.log("Notes: '" + lead.notes + "' added to badge: " + lead.badge);
                        Logs log = Logs.getInstance("Notes");
                        log.badge = lead.badge;
                        log.data = lead.notes;
                        logsDB.insert(log);

                        // The note is saved locally before the visibility and tick updates, which
                        // read lead.notes.
                        updateLead(lead);
                        handleNoteVisibility();
                        refreshIndicators();

                        // Live sync sends the whole lead, not just the note, and logs the request
                        // parameters.
                        if (pref.isLiveSync().get()) {
                            saveLeadToServer();
                            AppLogger.log(paramsBuilder.createLeadParams(lead).toString());
                        }
                        else {
                            // Offline, the lead is saved a second time so that isOnline=false is
                            // stored too.
                            lead.isOnline = false;
                            updateLead(lead);
                        }

                    }
                }).build();
        // Existing CR and LF characters are flattened before editing, so lead.notes must not be
        // null when the dialog opens.
        final String note = lead.notes.replace("\n", " ").replace("\r", " ");
        lead.notes = note;
        notes_ed = note_dialog.getCustomView().findViewById(R.id.notes_ed);
        // The filter removes any character above 255 as it is typed or pasted.
        notes_ed.setFilters(new InputFilter[] { filter  });
        String content = Utility.toString(lead.notes);
        notes_ed.setText(content);
        // Places the cursor at the end of the existing text so new input is appended.
        notes_ed.setSelection(content.length());
        note_dialog.show();
    }

    void recent_scans() {
        handleRecentLeadVisibility();
    }

    /**
     * Does nothing when there are no attachments. Otherwise it closes the recent-scan strip, so
     * only one bottom panel is shown, and slides the gallery in or out.
     */
    void image_gallery() {
        if (lead.attachments.size() > 0) {
            recent_lead_container.setVisibility(View.GONE);
            if (attachment_container.getVisibility() == View.VISIBLE) {
                attachment_container.clearAnimation();
                attachment_container.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_out));
                attachment_container.setVisibility(View.GONE);
            }
            else {
                attachment_container.clearAnimation();
                attachment_container.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_in));
                attachment_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the LR-only preference on, the panel toggled is lr_container; otherwise it is
     * lead_detail_container. For a lead that is not online, the offline notice is toggled instead
     * and the detail panel stays hidden. The icon text always follows the new state.
     */
    void expand_tw() {
        if (pref.isLROnly().get()) {
            if (lead.isOnline) {
                offline_container.setVisibility(View.GONE);
                if (lr_container.getVisibility() == View.VISIBLE) {
                    expand_tw.setText(getString(R.string.expand_icon));
                    lr_container.setVisibility(View.GONE);
                }
                else {
                    expand_tw.setText(getString(R.string.collapse_icon));
                    lr_container.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (offline_container.getVisibility() == View.VISIBLE) {
                    expand_tw.setText(getString(R.string.expand_icon));
                    lr_container.setVisibility(View.GONE);
                    offline_container.setVisibility(View.GONE);
                }
                else {
                    expand_tw.setText(getString(R.string.collapse_icon));
                    lr_container.setVisibility(View.GONE);
                    offline_container.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            if (lead.isOnline) {
                offline_container.setVisibility(View.GONE);
                if (lead_detail_container.getVisibility() == View.VISIBLE) {
                    expand_tw.setText(getString(R.string.expand_icon));
                    lead_detail_container.setVisibility(View.GONE);
                }
                else {
                    expand_tw.setText(getString(R.string.collapse_icon));
                    lead_detail_container.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (offline_container.getVisibility() == View.VISIBLE) {
                    expand_tw.setText(getString(R.string.expand_icon));
                    lead_detail_container.setVisibility(View.GONE);
                    offline_container.setVisibility(View.GONE);
                }
                else {
                    expand_tw.setText(getString(R.string.collapse_icon));
                    lead_detail_container.setVisibility(View.GONE);
                    offline_container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Manual refresh (flag true). On success the server copy is merged into the field, saved and
     * rebound. If the lead is now online while the offline notice is showing, the notice is
     * swapped for the detail panel. An invalid lead is saved, reported, and the host returns to
     * tab 0.
     */
    void refresh_lead_btn() {
        leadRefreshProcessor.refresh(true, lead, new LeadRefreshProcessor.OnLeadRefreshListener() {
            @Override
            public void complete(Lead lead_) {
                Utility.copy(lead, lead_);
                // The scan key is assigned after the copy, so the field ends up with the returned
                // key whatever Utility.copy covers.
                lead.scanKey = lead_.scanKey;
                updateLead(lead);
                bindModel();
                if (lead.isOnline && offline_container.getVisibility() == View.VISIBLE) {
                    offline_container.setVisibility(View.GONE);
                    lead_detail_container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void invalid(Lead lead_) {
                Utility.copy(lead, lead_);
                updateLead(lead);
                messageUtil.snackBar(getView(), "Invalid lead");
                if(getActivity() instanceof Home_) ((Home_)getActivity()).selectTab(0);
            }
        });
    }

    /**
     * Opens the calendar's event editor. The extra keys come from string resources, the title is
     * the full name plus company on a second line, and the description is the configured show
     * name.
     */
    void add_reminder() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(
                getString(R.string.title),
                lead.firstName + " " + lead.lastName + "\n" + lead.company);
        intent.putExtra(
                getString(R.string.description),
                pref.showName().get());

        startActivity(intent);
    }

    void forward_lead() {
        // With no configured recipients, the user is offered the Email / Text Leads screen, where
        // recipients are added and this lead is e-mailed, instead of a picker.
        if (forwardLeadDB.getCount() == 0) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.forward_title))
                    .theme(Theme.LIGHT)
                    .content(getString(R.string.msg_forward_message_text))
                    .positiveText("Yes")
                    .negativeText("NO")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startActivityForResult(new Intent(getActivity(), EmailTextLeads_.class).putExtra("OBJECT", lead), REQUEST_FORWARD_LEAD);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else {
            // The list is not empty here because the count was checked above, so get(0) below is
            // valid.
            final List<ForwardLead> forwardLeads = forwardLeadDB.findAll();
            final CharSequence[] dialogItems = new CharSequence[forwardLeads.size()];

            for (int i = 0; i < forwardLeads.size(); i++) {
                dialogItems[i] = forwardLeads.get(i).email;
            }

            // All forwards use the subject stored on the first recipient row.
            final String subject = forwardLeads.get(0).subject;

            new MaterialDialog.Builder(getActivity())
                    .title("Select Email")
                    .theme(Theme.LIGHT)
                    .items(dialogItems)
                    .alwaysCallMultiChoiceCallback()
                    .positiveText("OK")
                    .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // allow selection
                            return true;
                        }
                    })
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            // With nothing checked, emails is an empty array and the chooser still
                            // opens with no recipients.
                            Integer[] mp = dialog.getSelectedIndices();
                            String[] emails = new String[mp.length];

                            for (int i = 0; i < mp.length; i++) {
                                emails[i] = dialogItems[mp[i]].toString();
                            }

                            forwardLead(subject, emails);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds one multi-attachment e-mail: recipients and subject from the picker, the body as the
     * plain text of the lead's HTML, and each attachment as a FileProvider content Uri. A lead not
     * yet marked as forwarded first gets a yes/no prompt to mark it, and either answer opens the
     * chooser.
     */
    void forwardLead(String subject, String[] emails) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");

        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Content Uris of the app's FileProvider, which the mail app may read.
        for (Attachment a: lead.attachments) {
            File file = new File(a.path);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.mireto.activity.provider", file);
            uris.add(uri);
        }

        emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the printable HTML into styled text, and toString() removes the
        // styling, leaving plain text for the body.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(printUtil.leadToHtml(lead)).toString());
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // This prompt reuses the follow-up title and content strings, but Yes sets isLeadForward,
        // not isEmailSent.
        if (!lead.isLeadForward) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.email_followup_title))
                    .theme(Theme.LIGHT)
                    .content(getString(R.string.email_followup_content))
                    .positiveText("Yes")
                    .negativeText("NO")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            lead.isLeadForward = true;
                            updateLead(lead);
                            refreshIndicators();
                            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
                        }
                    })
                    .show();
        }
        else {
            startActivityForResult(Intent.createChooser(emailIntent, "Email:"), REQUEST_EMAIL);
        }
    }

    /**
     * Once a follow-up has been marked as sent, the mail opens directly. Otherwise the user is
     * asked whether to mark it; Yes saves the flag and ticks it, and both answers open the mail.
     */
    void send_followup() {
        if (lead.isEmailSent) {
            sendEmailFollowup();
        }
        else {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.email_followup_title))
                    .theme(Theme.LIGHT)
                    .content(getString(R.string.email_followup_content))
                    .positiveText("Yes")
                    .negativeText("NO")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            lead.isEmailSent = true;
                            updateLead(lead);
                            refreshIndicators();
                            sendEmailFollowup();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            sendEmailFollowup();
                        }
                    })
                    .show();
        }
    }

    /**
     * Addresses the mail to the lead's own e-mail. Subject and body come from the stored template
     * when one exists; without one, only the recipient is filled. It is started without a request
     * code, so no result comes back.
     */
    void sendEmailFollowup() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{lead.email});
        EmailTemplate emailTemplate = emailTemplateDB.getRow();
        if (emailTemplate != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTemplate.subject);
            // The template body is HTML, passed as styled text rather than a plain string.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailTemplate.body));
        }
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);
    }

    /**
     * Blocked while the license has expired; the chooser returns its picked file path in the PATH
     * extra, which addPhotoResult reads.
     */
    void add_image() {
        if (pref.isPastShow().get()) {
            messageUtil.snackBar(root, getString(R.string.license_expired));
            return;
        }
        startActivityForResult(new Intent(getActivity(), ImageChooser_.class), REQUEST_IMAGE_CHOOSER);
    }

    /**
     * In kiosk mode a success message ending with the company name is shown. The lead is reloaded
     * by id because the survey screen saved the answers to the database, then it is synced or
     * marked offline.
     */
    void onQualifierResult() {
        if (pref.isKioskMode().get()) {
            messageUtil.snackBar(root, getString(R.string.msg_kiosk_success_msg) + pref.company().get());
        }
        lead = leadDB.fromId(lead.id);
        if (pref.isLiveSync().get()) {
            saveLeadToServer();
        }
        else {
            lead.isOnline = false;
            updateLead(lead);
        }
        refreshIndicators();
    }

    /**
     * Prints after the enable-Bluetooth request returns; no result code is checked here.
     */
    void onBluetoothResult() {
        printUtil.print(false, lead);
    }

    /**
     * Reloads the lead because the literature screen stores its selection in the database, which
     * the literature tick reads.
     */
    void onLiteratureResult() {
        lead = leadDB.fromId(lead.id);
        refreshIndicators();
    }

    void onDetailResult() {
        // Reloaded by id, as images may have been deleted in the viewer.
        lead = leadDB.fromId(lead.id);
        attachmentAdapter.find(lead);
        attachmentAdapter.notifyDataSetChanged();
        refreshIndicators();
    }

    /**
     * Acts only on RESULT_OK with a PATH extra. writeDataToFile stamps the lead's details on a
     * copy and returns its path, or "" on failure, and only a non-empty path is added as a new
     * attachment with id 0. The adapter is refreshed, and the lead is saved and synced either way.
     */
    void addPhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            photoPath = data.getStringExtra("PATH");
            if (photoPath != null) {
                photoPath = writeDataToFile(lead, photoPath);

                if (photoPath != null && !photoPath.isEmpty()) {
                    lead.attachments.add(new Attachment(0, photoPath));
                }

                attachmentAdapter.find(lead);
                attachmentAdapter.notifyDataSetChanged();
                updateLead(lead);

                if (pref.isLiveSync().get()) {
                    saveLeadToServer();
                }
                else {
                    lead.isOnline = false;
                    updateLead(lead);
                }
                refreshIndicators();
            }
        }
    }

    /**
     * Copies the lead's fields into the text views. When lastName is not valid, the name shows
     * firstName joined with lNameChar.
     */
    void bindModel() {
        if (pref.isPrinterEnabled().get()) {
            print_tw.setVisibility(View.VISIBLE);
        }
        else {
            print_tw.setVisibility(View.GONE);
        }

        sr_no_tw.setText(lead.no + "");
        scan_time_tw.setText(Utility.toDisplayDate(lead.scannedLocalTime));

        if (Utility.isValid(lead.lastName)) {
            name_tw.setText(Utility.join(lead.firstName, lead.lastName));
        }
        else {
            name_tw.setText(Utility.join(lead.firstName, lead.lNameChar));
        }

        company_tw.setText(lead.company);
        badge_tw.setText(lead.badge);
        title_tw.setText(lead.title);
        street_tw.setText(lead.street1);

        if (Utility.isValid(lead.street2)) {
            street2_tw.setText(lead.street2);
        }
        else {
            street2_tw.setVisibility(View.GONE);
        }

        // City, state and zip are combined on one line, with the country on a second line.
        address_tw.setText(Utility.combine(lead.city, lead.state, lead.zipCode) + "\n" + lead.country);
        phone_tw.setText(lead.phone);
        email_tw.setText(lead.email);

        note_tw.setText(lead.notes);

        // isVip() also sets the banner text, so it must run before the visibility is decided.
        if (isVip()) vip_tw.setVisibility(View.VISIBLE);
        else vip_tw.setVisibility(View.GONE);
    }

    //Refresh tick indicators and rating color for the lead's actions
    void refreshIndicators() {
        // INVISIBLE rather than GONE keeps each tick's space, so the action row does not shift.
        // Any exception, such as a view not yet bound, is printed and the remaining indicators are
        // skipped.
        try {

            if (lead.isEmailSent) {
                send_followup_tick.setVisibility(View.VISIBLE);
            }
            else {
                send_followup_tick.setVisibility(View.INVISIBLE);
            }
            if (lead.isLeadForward) {
                forward_lead_tick.setVisibility(View.VISIBLE);
            }
            else {
                forward_lead_tick.setVisibility(View.INVISIBLE);
            }

            if (lead.selectedLiteratures != null && !lead.selectedLiteratures.isEmpty()) {
                send_literature_tick.setVisibility(View.VISIBLE);
            }
            else {
                send_literature_tick.setVisibility(View.INVISIBLE);
            }
            if (lead.attachments != null && lead.attachments.size() > 0) {
                image_gallery_tick.setVisibility(View.VISIBLE);
            }
            else {
                image_gallery_tick.setVisibility(View.INVISIBLE);
            }
            if (lead.isQualifierSet()) {
                survey_qualifiers_tick.setVisibility(View.VISIBLE);
            }
            else {
                survey_qualifiers_tick.setVisibility(View.INVISIBLE);
            }

            if (Utility.isValid(lead.notes)) {
                notes_tick.setVisibility(View.VISIBLE);
            }
            else {
                notes_tick.setVisibility(View.INVISIBLE);
            }

            // Any rating from 1 to 5 shows the icon in yellow; 0 shows gray.
            if (lead.rating > 0) {
                rate_icon.setTextColor(yellow_icon_text_selector);
            }
            else {
                rate_icon.setTextColor(gray_icon_text_selector);
            }

            // For example, two attachments give the gallery label followed by " (2)".
            if (lead.attachments != null) {
                image_gallery_tw.setText(getString(R.string.image_gallery) + " (" + lead.attachments.size() + ")");
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    //Shows the VIP message when the lead has one
    boolean isVip() {
        // Has the side effect of writing the message into vip_tw before returning, whether or not
        // the caller then shows the view.
        String message = vipdb.getVipMessage(lead);

        if (Utility.isValid(message)) {
            vip_tw.setText(message);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Refilled each time the rating dialog opens, so the star listeners always act on the current
     * dialog's views.
     */
    CIconView[] rate_icons = new CIconView[5];

    /**
     * The last path taken from the image chooser, replaced by the stamped copy's path in
     * addPhotoResult.
     */
    String photoPath;
    String saveType = "";

    /**
     * The note editor of the open dialog, kept in a field so the OK callback can read it.
     */
    EditText notes_ed;

    /**
     * Each thumbnail is half the screen width after 13 dp of padding on each side. For a 1080 px
     * screen where dpToPixel(13) gives 39, the width is (1080 - 78) / 2 = 501 px. The strip
     * scrolls horizontally.
     */
    void initAttachment() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int padding = dpToPixel(13) * 2;
        int width = (displaymetrics.widthPixels - padding) / 2;
        attachmentAdapter.setItemWidth(width);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        attachment_list.setLayoutManager(linearLayoutManager);
        // A tap opens the full-screen viewer with the whole lead and the tapped position, under
        // REQUEST_DETAIL.
        attachmentAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type, Object data) {
                Intent intent = new Intent(getActivity(), AttachmentDetail_.class);
                intent.putExtra("OBJECT", lead);
                intent.putExtra("INDEX", position);
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        attachment_list.setAdapter(attachmentAdapter);
        attachmentAdapter.find(lead);
        attachmentAdapter.notifyDataSetChanged();
    }




    /**
     * Uses the same half-width items as the attachment strip. It is filled with the recent leads
     * found for the current lead's id, and a tap asks Home_ to navigate to the tapped lead.
     */
    void initRecentScan() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int padding = dpToPixel(13) * 2;
        int width = (displaymetrics.widthPixels - padding) / 2;
        recentLeadAdapter.setItemWidth(width);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recent_list.setLayoutManager(linearLayoutManager);
        recentLeadAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type, Object data) {
                if (getActivity() instanceof Home_) ((Home_) getActivity()).navigateTo((Lead) data);
            }
        });
        recent_list.setAdapter(recentLeadAdapter);
        recentLeadAdapter.find(lead.id);
        recentLeadAdapter.notifyDataSetChanged();
    }

    /**
     * Both views are null-checked, so this is safe to call whether or not the notes layout was
     * bound.
     */
    void handleNoteVisibility() {
        if (note_tw != null) note_tw.setText(lead.notes);
        if (notes_container != null) {
            if (Utility.isValid(lead.notes)) {
                notes_container.setVisibility(View.VISIBLE);
            }
            else {
                notes_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The attachment panel is hidden without animation, while the recent strip slides in or out
     * depending on its current state.
     */
    void handleRecentLeadVisibility() {
        attachment_container.setVisibility(View.GONE);
        if (recent_lead_container.getVisibility() == View.VISIBLE) {
            recent_lead_container.clearAnimation();
            recent_lead_container.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_out));
            recent_lead_container.setVisibility(View.GONE);
        }
        else {
            recent_lead_container.clearAnimation();
            recent_lead_container.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_in));
            recent_lead_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the lead to the server (flag false, unlike the manual refresh). The callback
     * parameter hides the field, so LeadItem.this.lead is the fragment's lead. An invalid result
     * is saved, reported, and the host returns to tab 0.
     */
    void saveLeadToServer() {
        leadRefreshProcessor.refresh(false, lead, new LeadRefreshProcessor.OnLeadRefreshListener() {
            @Override
            public void complete(Lead lead) {
                // The returned lead's details and key go into the field, which is saved.
                Utility.copy(LeadItem.this.lead, lead);
                LeadItem.this.lead.scanKey = lead.scanKey;
                updateLead(LeadItem.this.lead);
                refreshIndicators();
            }

            @Override
            public void invalid(Lead lead) {
                Utility.copy(LeadItem.this.lead, lead);
                updateLead(LeadItem.this.lead);
                messageUtil.snackBar(getView(), "Invalid lead");
                if(getActivity() instanceof Home_) ((Home_)getActivity()).selectTab(0);
            }
        });
    }

    /**
     * Saves locally first so the rating survives a failed request. An OK response marks the lead
     * valid and online, and a failure marks it offline. A non-OK response leaves both flags as
     * they were.
     */
    void sendRatingToServer() {
        updateLead(lead);
        new XMLApi()
                .withContext(getActivity())
                .requestParams(paramsBuilder.ratingParams(lead))
                .parser(new BaseXmlResponse("root"))
                .onSuccess(new XMLApi.OnSuccess() {
                    @Override
                    public void onSuccess(BaseXmlResponse rsp) {

                        if (Utility.isOK(rsp.responseType)) {
                            lead.isInvalid = false;
                            lead.isOnline = true;
                            updateLead(lead);
                        }

                    }
                })
                .onFailure(new XMLApi.OnFailure() {
                    @Override
                    public void onFail(String error) {

                        lead.isOnline = false;
                        updateLead(lead);
                        AppLogger.log("Error in save Rating to server: " + error);

                    }
                })
                .executePost();
    }

    /**
     * Every local save goes through here, and the value leadDB.update returns is written to the
     * app log.
     */
    void updateLead(Lead lead) {
        AppLogger.log("Update result is : " + leadDB.update(lead));
    }

    //  adding text to an existing image and saving the final output to a new image
    String writeDataToFile(Lead lead, String imageUrl) {
        // Stays "" if any step throws, and addPhotoResult treats an empty path as nothing to
        // attach.
        String saveImageFileName = "";
        try {
            Bitmap bitmap = setImgOrientation(imageUrl);
            // Decoded bitmaps can be immutable, so a mutable ARGB_8888 copy is made for the Canvas
            // to draw on.
            Bitmap dest = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(dest);
            Paint p = new Paint();
            p.setTextSize(getResources().getDimension(R.dimen.lead_paint_text_size));
            p.setColor(Color.RED);

            int left = (int) getResources().getDimension(R.dimen.lead_paint_text_margin_left);
            int top = (int) getResources().getDimension(R.dimen.lead_paint_text_margin_top);
            int breaksize = (int) getResources().getDimension(R.dimen.lead_paint_text_break_line);
            // Four lines: badge, full name, e-mail and show name. A null field turns into the text
            // "null" here; a line that is only "null", such as a missing e-mail, is skipped below.
            String str = lead.badge + "\n" + lead.firstName + " " + lead.lastName + "\n" + lead.email + "\n" + pref.showName().get();

            if (str.contains("\n")) {
                // Each line moves top down by the font's line height (descent minus the negative
                // ascent) plus the break size. With ascent -30 and descent 8, top grows by 38 plus
                // the break size.
                for (String line : str.split("\n")) {
                    if (line == null || line.equals("null")) continue;
                    canvas.drawText(line, left, top, p);
                    top -= p.ascent() + p.descent(); // this is negative
                    top += breaksize; // add headroom
                }
            }
            else {
                canvas.drawText(str, left, top, p);
            }

            File parentDir = new File(Constant.IMAGE_DIR);
            // The stamped copy keeps the source file's name but is written into
            // Constant.IMAGE_DIR, replacing any file there with that name.
            File imageFile = new File(parentDir, new File(imageUrl).getName());
            FileOutputStream stream = null;
            stream = new FileOutputStream(imageFile);
            // Quality 100 keeps the stamped text sharp in the saved JPEG.
            dest.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            saveImageFileName = imageFile.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.log("Error occurred while writing on image", e);
        }

        return saveImageFileName;
    }

    // Drops any character outside the Latin-1 range
    InputFilter filter = new InputFilter() {
        // Walks from end to start so each deletion does not shift the positions still to be
        // checked. For example, "aé€b" keeps é (233) and drops € (8364). A SpannableStringBuilder
        // source is edited in place and returned, which replaces the typed text.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            SpannableStringBuilder sb;
            if (source instanceof SpannableStringBuilder) {
                sb = (SpannableStringBuilder) source;
            }
            else {
                sb = new SpannableStringBuilder(source);
            }

            for (int i = end - 1; i >= start; i--) {
                char currentChar = source.charAt(i);

                // UTF-16 surrogates are all above 255, so both halves of an emoji are removed.
                if (currentChar > 255) {
                    sb.delete(i, i + 1);
                }
            }
            return sb;
        }
    };

    /**
     * Reads the EXIF rotation and decodes the image downsampled to fit the screen. If it is
     * rotated, the pixels are turned upright and the source file is rewritten at JPEG quality 90.
     * It returns the upright bitmap.
     */
    public Bitmap setImgOrientation(String src) {
        //getting device height and width in pixels
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        //height in pixels
        int targetHeight = displaymetrics.heightPixels;

        //width in pixels
        int targetWidth = displaymetrics.widthPixels;

        Matrix matrix = new Matrix();
        int orientation = 0;

        Bitmap rotatedBitmap = null;

        File imageFile = new File(src);
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(imageFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            // A file without the tag gives 1 (normal). If the EXIF data could not be read,
            // orientation stays 0, and both cases end up as no rotation.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            orientation = 90;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            orientation = 180;
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            orientation = 270;
        }
        else {
            orientation = 0;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the width and height into options without loading the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);

        // Height and width of image as displayed after rotation
        int outWidth;
        int outHeight;

        boolean decodeBitmap;

        // For 90 and 270 degrees the width and height are swapped, so the size check uses the
        // upright image. A 4000x3000 file stored sideways counts as 3000x4000.
        if (orientation == 90 || orientation == 270) {
            outWidth = options.outHeight;
            outHeight = options.outWidth;
        }
        else {
            outWidth = options.outWidth;
            outHeight = options.outHeight;
        }

        decodeBitmap = outWidth > targetWidth || outHeight > targetHeight;

        if (decodeBitmap) {
            // Determine how much to scale down the image
            float scaleFactor = Math.max((float) outWidth / targetWidth, (float) outHeight / targetHeight);

            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) scaleFactor;

            rotatedBitmap = BitmapFactory.decodeFile(src, options);
        }
        else {
            // An image that already fits the screen is decoded at full size with default options.
            rotatedBitmap = BitmapFactory.decodeFile(src);
        }

        if (orientation > 0) {
            try {
                matrix.postRotate(orientation);
                // Builds a new bitmap with the rotation applied through the matrix; the filter
                // flag smooths the result.
                rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);

                //rewrite the same image with the rotation applied
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rotatedBitmap;
    }
}
