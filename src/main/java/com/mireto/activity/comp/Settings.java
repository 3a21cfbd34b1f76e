/*
 * Settings panel view that copies stored preferences onto five checkboxes and an email label,
 * saves each checkbox change back to pref, and forwards navigation actions to an
 * OnCommandListener. Most actions call onCommandReceived before the specific callback. Logout and
 * license loading are allowed only with live sync on and no leads waiting offline in leadDB. Kiosk
 * and live-sync changes are also broadcast, and messages appear as centered multi-line snackbars
 * in root_view.
 */
package com.mireto.activity.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.material.snackbar.Snackbar;
import com.mireto.activity.R;
import com.mireto.activity.activity.AboutUs_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.net.ParamsBuilder;
import com.mireto.activity.util.CPref_;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;

/**
 * The constructor assigns only context, so the controls, pref, leadDB, root_view and listener must
 * be set before init or any handler runs, or those calls throw NullPointerException.
 */
public class Settings extends LinearLayout {
    Context context;
    OnCommandListener listener;
    CoordinatorLayout root_view;
    CPref_ pref;
    LeadDB leadDB;
    ParamsBuilder paramsBuilder;

    CheckBox live_sync_chk, rapid_chk, quick_scan_chk, duplicate_scan_chk, kiosk_mode_chk;
    TextView txtEmail;

    public Settings(Context con) {
        super(con);
        this.context = con;
    }

    void init() {
        refreshSwitch();
    }

    public void refreshSwitch() {
        rapid_chk.setChecked(pref.isRapidScan().get());
        live_sync_chk.setChecked(pref.isLiveSync().get());
        duplicate_scan_chk.setChecked(pref.isDuplicateScan().get());
        quick_scan_chk.setChecked(pref.isQuickScan().get());
        kiosk_mode_chk.setChecked(pref.isKioskMode().get());
        txtEmail.setText(pref.email().get());
    }

    public void setOnCommandListener(OnCommandListener listener_) {
        listener = listener_;
    }

    /**
     * Logout goes ahead only with live sync on and an offline count of zero, and otherwise a
     * snackbar explains which condition failed. When both hold, a confirmation dialog calls
     * onLogout only on OK.
     */
    void logout_btn() {
        if (pref.isLiveSync().get()) {
            if (leadDB.getOfflineCount() > 0) {
                snackBar(root_view, context.getString(R.string.msg_item_not_sync));
                return;
            }

            new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .content(context.getString(R.string.logout_confirmation))
                    .positiveText("OK")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            listener.onLogout();
                        }
                    })
                    .show();

        } else {
            snackBar(root_view, context.getString(R.string.logout_error_offline));
        }
    }

    void instructions_tw() {
        listener.onCommandReceived();
        listener.onInstructions();
    }

    /**
     * The rapid-scan notice is shown only when the box is turned on, and the new state is saved
     * either way.
     */
    @CheckedChange(R.id.rapid_chk)
    void onRapidCheck(View v) {

        boolean isChecked = ((CheckBox) v).isChecked();
        if (isChecked)
            snackBar(root_view, context.getString(R.string.msg_rapid_scan));
        pref.edit().isRapidScan().put(isChecked).apply();
    }

    /**
     * Turning live sync on stores true and asks the listener to start syncing. Turning it off also
     * clears isInternet and broadcasts XC_INTERNET_STATUS after both flags are saved.
     */
    @CheckedChange(R.id.live_sync_chk)
    void onLiveSync(View v) {

        boolean isChecked = ((CheckBox) v).isChecked();
        pref.edit().isLiveSync().put(isChecked).apply();
        if (isChecked) {
            listener.onCommandReceived();
            listener.onLiveSync();

        } else {
            pref.edit().isLiveSync().put(false).isInternet().put(false).apply();
            context.sendBroadcast(new Intent("XC_INTERNET_STATUS"));
        }
    }

    @CheckedChange(R.id.quick_scan_chk)
    void onQuickScan(View v) {
        boolean isChecked = ((CheckBox) v).isChecked();
        pref.edit().isQuickScan().put(isChecked).apply();
    }

    /**
     * onCommandReceived fires in both directions, but the info dialog and onKioskMode fire only
     * when enabling. The preference is written after onKioskMode returns, so that callback still
     * reads the old isKioskMode value, and the XC_KIOSK_STATUS broadcast follows the write.
     */
    @CheckedChange(R.id.kiosk_mode_chk)
    void onKioskMode(View v) {
        boolean isChecked = ((CheckBox) v).isChecked();

        listener.onCommandReceived();
        if (isChecked) {
            new MaterialDialog.Builder(context).theme(Theme.LIGHT).content(context.getString(R.string.msg_kiosk_mode)).positiveText("OK").show();
            listener.onKioskMode();
        }

        pref.edit().isKioskMode().put(isChecked).apply();
        context.sendBroadcast(new Intent("XC_KIOSK_STATUS"));
    }

    @CheckedChange(R.id.duplicate_scan_chk)
    void onDuplicateScan(View v) {
        boolean isChecked = ((CheckBox) v).isChecked();
        pref.edit().isDuplicateScan().put(isChecked).apply();
    }

    /**
     * Each quick-help button shows its help text in a long snackbar.
     */
    @SuppressLint("ResourceAsColor")
    @Click(R.id.rapid_quick_help)
    void onRapidQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_rapid_scan));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.live_quick_help)
    void onLiveSyncQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_live_scan));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.dupe_quick_help)
    void onDupeScanQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_duplicate_scan));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.kiosk_quick_help)
    void onKioskQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_kiosk_mode));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.quick_scan_quick_help)
    void onQuickScanQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_quick_scan));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.printer_quick_help)
    void onPrinterSettingQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_printer));
    }

    @SuppressLint("ResourceAsColor")
    @Click(R.id.forward_quick_help)
    void onLeadForwardQuickHelp() {
        snackBar(root_view, context.getString(R.string.quick_help_lead_forward));
    }

    /**
     * These navigation actions notify onCommandReceived first, then call the matching callback;
     * about_tw starts AboutUs_ itself instead.
     */
    void access_lead_tw() {
        listener.onCommandReceived();
        listener.onAccessLead();
    }

    void about_tw() {
        listener.onCommandReceived();
        context.startActivity(new Intent(getContext(), AboutUs_.class));
    }

    void email_template() {
        listener.onCommandReceived();
        listener.onEmailTemplate();
    }

    void lead_forward() {
        listener.onCommandReceived();
        listener.onLeadForward();
    }

    void printer_setting() {
        listener.onCommandReceived();
        listener.onPrinterSetting();
    }

    void lead_drawing() {
        listener.onCommandReceived();
        listener.onLeadDrawing();
    }

    void additional_license() {
        listener.onCommandReceived();
        listener.onAdditionalLicenses();
    }

    void purchase_qualifier() {
        listener.onCommandReceived();
        listener.onAdditionalQualifiers();
    }

    /**
     * Uses the same check as logout: live sync must be on and the offline count exactly zero, and
     * each failing case shows its own message.
     */
    void licenses_tw() {
        if (pref.isLiveSync().get()) {
            if (leadDB.getOfflineCount() == 0) {
                listener.onCommandReceived();
                listener.onLicenses();
            } else {
                snackBar(root_view, context.getString(R.string.item_not_sync));
            }
        } else {
            snackBar(root_view, context.getString(R.string.load_licenses_offline));
        }
    }


    /**
     * The first list item (index 0) opens password entry, and any other item hands off to the
     * listener's scan flow. Returning true accepts the selection.
     */
    void admin() {
        new MaterialDialog.Builder(getContext()).title("Select an option").items(R.array.password_option).theme(Theme.LIGHT).positiveText("OK").negativeText("Cancel").itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                if (which == 0)
                    showPasswordInput();
                else
                    scanPassword();
                return true;
            }
        }).show();
    }

    /**
     * Kept as fields so the OK callback can read the text box and dismiss the dialog that contains
     * it.
     */
    MaterialDialog passDialog;
    EditText password_ed;

    private void showPasswordInput() {
        // autoDismiss(false) keeps the dialog open after OK so a wrong entry can show an error and
        // stay editable, which is why Cancel dismisses the dialog explicitly.
        MaterialDialog.Builder groupBuilder = new MaterialDialog.Builder(getContext()).title("Admin Password").theme(Theme.LIGHT).customView(R.layout.admin_dlg, true).autoDismiss(false).positiveText("OK").negativeText("Cancel").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {

                dialog.dismiss();
            }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {

                // The entry must match the fixed string exactly, case-sensitive and untrimmed; on
                // a match the keyboard is hidden and onAdmin is called.
                if (password_ed.getText().toString().equals("<ADMIN_PASSWORD>")) {
                    passDialog.dismiss();
                    hideKeyboard(password_ed);
                    listener.onAdmin();
                } else {
                    password_ed.requestFocus();
                    password_ed.setError(context.getString(R.string.password_msg));
                }

            }
        });
        passDialog = groupBuilder.build();
        View view = passDialog.getCustomView();
        // password_ed is looked up in the built dialog's custom view before show, so it is set by
        // the time OK can be pressed.
        password_ed = (EditText) view.findViewById(R.id.password_ed);
        passDialog.show();
    }

    void scanPassword() {
        listener.onScanPassword();
    }


    void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows a long snackbar with up to ten white lines, centered with 20 dp side margins. The two
     * branches handle the layout params of a frame parent and a coordinator parent.
     */
    public void snackBar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // Allow long messages to wrap over several lines
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(10);
        textView.setTextColor(Color.WHITE);

        if (sbView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
            params.setMargins(dpToPixel(20), 0, dpToPixel(20), 0);
            params.gravity = Gravity.CENTER;
            sbView.setLayoutParams(params);
        } else {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
            params.setMargins(dpToPixel(20), 0, dpToPixel(20), 0);
            params.gravity = Gravity.CENTER;
            sbView.setLayoutParams(params);
        }
        snackbar.show();
    }

    /**
     * Converts dp using the system display density and truncates toward zero. Example: 20 dp at
     * 480 dpi gives 20 × 3 = 60 px, and at 420 dpi 20 × 2.625 = 52.5 becomes 52.
     */
    int dpToPixel(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (displayMetrics.densityDpi / 160f);
        return (int) px;
    }


    /**
     * Callbacks the host implements to carry out panel actions; onCommandReceived is sent ahead of
     * most of the others.
     */
    public interface OnCommandListener {
        void onLiveSync();

        void onAccessLead();

        void onLicenses();

        void onInstructions();

        void onCommandReceived();

        void onPrinterSetting();

        void onLeadForward();

        void onEmailTemplate();

        void onLeadDrawing();

        void onAdditionalQualifiers();

        void onAdditionalLicenses();

        void onLogout();

        void onAdmin();

        void onScanPassword();

        void onKioskMode();
    }
}
