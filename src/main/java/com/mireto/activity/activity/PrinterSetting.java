/*
 * A printer settings screen. init fills the toolbar and sets each checkbox and the print-type
 * label from CPref_ values, and the checkbox handlers write each toggle straight back to those
 * preferences. printType lets the user pick Basic or Full and stores both flags as opposites.
 * sync_btn checks Bluetooth before opening FindPrinter_, and print_all_tw and print_range_tw send
 * scanned leads from LeadDB to PrintUtil. Printing needs a valid stored printer MAC, and the range
 * dialog opens only when printing is enabled.
 */
package com.mireto.activity.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.material.snackbar.Snackbar;
import com.mireto.activity.R;
import com.mireto.activity.XApp;
import com.mireto.activity.comp.PrintUtil;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import java.util.List;

public class PrinterSetting extends Base  {

  PrintUtil printUtil;

  void init(){

    toolbar.setTitle(getString(R.string.printer_settings));
    ((TextView)toolbar.findViewById(R.id.title_tw)).setText(R.string.printer_settings);
    // Copies the current connectivity flag into isLiveSync; the status label below is chosen from
    // that same flag.
    pref.edit().isLiveSync().put(pref.isInternet().get()).apply();
    if(pref.isInternet().get()){
      ((TextView)toolbar.findViewById(R.id.status_tw)).setText("Online");
      ((TextView)toolbar.findViewById(R.id.status_tw)).setTextColor(Color.GREEN);

    }else{
      ((TextView)toolbar.findViewById(R.id.status_tw)).setText("offline");
      ((TextView)toolbar.findViewById(R.id.status_tw)).setTextColor(Color.RED);
    }
    toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      enable_printer_chk.setChecked(pref.isPrinterEnabled().get());
      auto_print_chk.setChecked(pref.isAutoPrint().get());
        print_blank_chk.setChecked(pref.isPrintBlankQualifier().get());
      print_qrcode_chk.setChecked(pref.isPrintQRCode().get());
      // The label is read from isPrintBasicInfo, while printType preselects from isPrintFullInfo;
      // printType writes the two as opposites so they agree.
      boolean isBasic=pref.isPrintBasicInfo().get();
      if(isBasic){
        txtPrintTypeSel.setText(R.string.basic);
      }
      else{
        txtPrintTypeSel.setText(R.string.full);
      }
      print_blank_chk.setChecked(pref.isPrintBlankQualifier().get());

  }


    void onPrinterEnabled(CompoundButton compoundButton, boolean checked){
        // Each toggle is stored at once through apply(), which writes in the background.
        pref.edit().isPrinterEnabled().put(checked).apply();
    }

  void onAutoPrint(CompoundButton compoundButton, boolean checked){
    pref.edit().isAutoPrint().put(checked).apply();
  }


  void onPrintBlank(CompoundButton compoundButton, boolean checked){
    pref.edit().isPrintBlankQualifier().put(checked).apply();
  }
  void onPrintQRCode(CompoundButton compoundButton, boolean checked){
    pref.edit().isPrintQRCode().put(checked).apply();
  }

/**
 * Carries the radio selection from the single-choice callback to the Ok callback; 0 means Basic
 * and 1 means Full.
 */
int printTypeChoice=0;

  void printType(){

    // The dialog preselects the stored choice: Full when the flag says full info, else Basic.
    printTypeChoice=pref.isPrintFullInfo().get()?1:0;


    new AlertDialog.Builder(this)
      .setTitle(R.string.print_type)
      .setSingleChoiceItems(R.array.print_type_item, printTypeChoice,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              // Only records the choice; nothing is stored until Ok, so Cancel leaves both the
              // preferences and the label unchanged.
              printTypeChoice=item;
            }
          })
      .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          boolean isBasic=true;
          // A value other than 0 or 1 keeps isBasic true and leaves the label as it was.
          switch(printTypeChoice){
            case 0:isBasic=true;
              txtPrintTypeSel.setText(R.string.basic);
              break;
            case 1:isBasic=false;
              txtPrintTypeSel.setText(R.string.full);
              break;
          }
          // Both flags are written in one edit, so they stay mutually exclusive.
          pref.edit().isPrintBasicInfo().put(isBasic).isPrintFullInfo().put(!isBasic).apply();

        }
      })
      .setNegativeButton(R.string.cancel, null)
      .create()
      .show();
  }


  void sync_btn(){
    // There are three outcomes. A null adapter means the device has no Bluetooth. A disabled
    // adapter shows a snackbar whose Yes action opens the system Bluetooth settings. An enabled
    // adapter opens FindPrinter_ with request code 100.
    BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    if(bluetoothAdapter==null){

      messageUtil.snackBar(root, "This device does not support bluetooth printing");
    }else if(!bluetoothAdapter.isEnabled()){
      Snackbar snackbar=    Snackbar.make(root, getString(R.string.msg_enable_bluetooth),Snackbar.LENGTH_LONG);

      snackbar.setActionTextColor(ContextCompat.getColor(getApplicationContext(),R.color.yellow));
      snackbar.setAction("Yes", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
          startActivity(intent);

        }
      });
      // Restyles the snackbar's own view: white text up to 10 lines, a 20 dp side margin converted
      // by dpToPixel, and centered gravity.
      View sbView = snackbar.getView();

      TextView textView = sbView.findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);
      textView.setMaxLines(10);
      FrameLayout.LayoutParams  params= ((FrameLayout.LayoutParams)sbView.getLayoutParams());
      params.setMargins(dpToPixel(20), 0, dpToPixel(20), 0);
      params.gravity = Gravity.CENTER;
      sbView.setLayoutParams(params);
      snackbar.show();

    }else{
      startActivityForResult(new Intent(PrinterSetting.this, FindPrinter_.class), 100);
    }
  }

  LinearLayout root;

LeadDB leadDB;
  void print_all_tw(){
    // A valid stored printer MAC is required before any lead lookup happens.
    if(Utility.isValid(pref.printerMAC().get())) {
      // findScanned("") supplies the leads to print; a null or empty list shows no_leads_to_print
      // instead of printing.
      List<Lead> leadList = leadDB.findScanned("");
      if(leadList!=null&&leadList.size()>0){
        printUtil.print(true, leadList);
      }else{
        messageUtil.snackBar(root, getString(R.string.no_leads_to_print));
      }

    }
    else {
      messageUtil.snackBar(root, getString(R.string.sync_printer_not_available));
    }
  }

    CheckBox enable_printer_chk;
    CheckBox auto_print_chk;
    CheckBox print_blank_chk;
    CheckBox print_qrcode_chk;


    CPref_ pref;

    TextView txtPrintTypeSel;
    Toolbar toolbar;
    int yellow;
    XApp app;
    void print_range_tw() {
        // autoDismiss(false) keeps the dialog open after Ok, so it stays up after a print or an
        // error message; only the Cancel callback dismisses it.
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(this).title("Enter Range").theme(Theme.LIGHT)
                        .customView(R.layout.print_range_dlg, true).autoDismiss(false)
                        .positiveText("OK").negativeText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Accepts a single number such as 4, which prints only lead 4 via
                                // numbered(4, 4), or a dash range such as 3-7; the text is not
                                // trimmed, so input with a space like ' 4' fails to parse and
                                // shows invalid_range.
                                String range = start_ed.getText().toString();
                                if (range.indexOf('-') < 0){
                                    try{int temp= Integer.parseInt(range);
                                        // Any '-' sends the input to the range branch, so this
                                        // check only rejects 0, which gets neither a print nor a
                                        // message.
                                        if(temp>0){
                                            if(Utility.isValid(pref.printerMAC().get())) {
                                                List<Lead> leadList = numbered(temp, temp);
                                                if(leadList!=null&&leadList.size()>0){
                                                    printUtil.print(true, leadList);
                                                }else{
                                                    messageUtil.snackBar(root, getString(R.string.no_leads_to_print));
                                                }

                                            }
                                            else {
                                                messageUtil.snackBar(root, getString(R.string.sync_printer_not_available));
                                            }

                                        }
                                    }catch (Exception e){
                                        messageUtil.snackBar(root, getString(R.string.invalid_range));
                                    }
                                    return;
                                }

                                // A leading dash such as -3 sits at index 0 and falls through to
                                // the last invalid_range. 3-7 splits into two parts, while 3-
                                // splits into one and 3-4-5 into three, and both of those are
                                // rejected.
                                if (range.indexOf('-') > 0) {
                                    String[] ranges = range.split("\\-");
                                    if (ranges.length == 2) {
                                        try {
                                            int start = Integer.parseInt(ranges[0]), end = Integer.parseInt(ranges[1]);
                                            // start must be strictly below end, so 5-5 is
                                            // rejected; the single-number form is the way to print
                                            // one lead.
                                            if (start > 0 && end > 0 && start < end) {
                                                if(Utility.isValid(pref.printerMAC().get())) {
                                                    List<Lead> leadList = numbered(start, end);
                                                    if(leadList!=null&&leadList.size()>0){
                                                        printUtil.print(true, leadList);
                                                    }else{
                                                        messageUtil.snackBar(root, getString(R.string.no_leads_to_print));
                                                    }

                                                }
                                                else {
                                                    messageUtil.snackBar(root, getString(R.string.sync_printer_not_available));
                                                }
                                            } else  messageUtil.snackBar(root, getString(R.string.invalid_range));

                                        } catch (Exception e) {
                                            AppLogger.error("Error", e);
                                            messageUtil.snackBar(root, getString(R.string.invalid_range));
                                        }
                                    }else  messageUtil.snackBar(root, getString(R.string.invalid_range));
                                }else  messageUtil.snackBar(root, getString(R.string.invalid_range));
                            }
                        });


        MaterialDialog dialog;
        dialog = builder.build();
        // start_ed is taken from the custom view before the dialog is shown, because the Ok
        // callback reads it.
        start_ed = dialog.getCustomView().findViewById(R.id.start_ed);
        // When printing is disabled, the built dialog is never shown and a message asks to enable
        // the printer.
        if(pref.isPrinterEnabled().get()) {
            dialog.show();
        }else{
            messageUtil.snackBar(root,getString(R.string.plz_enable_printer));
        }

    }

    EditText start_ed;

    /**
     * The scanned leads numbered start to end as the lead list numbers them (1 is the oldest), or
     * null when there are none.
     */
    List<Lead> numbered(int start, int end) {
        // count is the number of scanned leads, and end is clamped to it. With count 10, range 3-7
        // gives last 7 and calls findScanned("", 3, 5), while range 8-20 gives last 10 and
        // findScanned("", 0, 3). A start above count, such as 12 with count 10, returns null,
        // which the callers report as no leads to print.
        long count = leadDB.countScannedLead(), last = Math.min(end, count);
        return last < start ? null : leadDB.findScanned("", count - last, last - start + 1);
    }
}
