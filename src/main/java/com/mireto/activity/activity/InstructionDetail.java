/*
 * Help screen that picks one of several help layouts from the TYPE extra, then sets up the toolbar
 * with the title "Help" and up navigation. The licensing layout also has call and email links.
 * Email opens a send chooser prefilled with the company and show names from preferences. Call asks
 * for the phone permission first and places the call either right away or from
 * onRequestPermissionsResult once the permission is granted.
 */
package com.mireto.activity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.mireto.activity.R;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

public class InstructionDetail extends Base {

    @ViewById
    LinearLayout root;
    @ViewById
    Toolbar toolbar;

    /**
     * Compared in onCreate with the literal topic keys that Instructions sends, such as
     * "LICENSING" or "SURVEY".
     */
    @Extra("TYPE")
    String type;

    @Pref
    CPref_ pref;

    final int PERMISSION_REQUEST_CODE = 1001;
    String title = "Help";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the licensing layout has the call and email links, so their click listeners are
        // attached only in this branch, after that layout is inflated.
        if(Utility.isEqual(type, "LICENSING")) {
            setContentView(R.layout.help_license);

            findViewById(R.id.call_txvw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });

            findViewById(R.id.email_txvw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    email();
                }
            });
        } else if(Utility.isEqual(type, "ENTERING_LEAD")) {
            setContentView(R.layout.help_entering_lead);
        } else if(Utility.isEqual(type, "EMAIL_TEMPLATE")) {
            setContentView(R.layout.help_email_template);
        } else if(Utility.isEqual(type, "LIVE_SCAN")) {
            setContentView(R.layout.help_live_scan);
        } else if(Utility.isEqual(type, "RAPID_SCAN")) {
            setContentView(R.layout.help_rapid_scan);
        } else if(Utility.isEqual(type, "LEAD_DRAWING")) {
            setContentView(R.layout.help_lead_draw);
        } else if(Utility.isEqual(type, "QUALIFIERS")) {
            setContentView(R.layout.help_qualifiers);
        } else if(Utility.isEqual(type, "SURVEY")) {
            setContentView(R.layout.help_survey);
        } else if(Utility.isEqual(type, "LOGOUT")) {
            setContentView(R.layout.help_logout);
        }

        // The visible title comes from the title field, which is "Help" whatever TYPE was given.
        toolbar.setTitle("");
        ((TextView)toolbar.findViewById(R.id.title_tw)).setText(title);
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavUtils.navigateUpFromSameTask(InstructionDetail.this);
                    }
                });
    }

    @OptionsItem(android.R.id.home)
    void onMenu() {
        messageUtil.snackBar(root, "Pending");
    }

    public void email() {
        // Each line is added only when Utility.isValid accepts the value. For example, company
        // "Acme" together with a rejected show name gives the body "Company:Acme\n".
        String company = pref.company().get();
        String showName = pref.showName().get();
        String message = "";
        if(Utility.isValid(company)) message += ("Company:" + company + "\n");
        if(Utility.isValid(showName)) message += ("Show:" + showName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"helpdesk@example.com"});
        // The chooser lets the user pick the mail app. Request code 0 is not read back anywhere in
        // this class.
        startActivityForResult(Intent.createChooser(intent, ""), 0);
    }

    public void call() {
        // ACTION_CALL needs CALL_PHONE at runtime. Without that permission, it is requested and
        // the call is deferred to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(InstructionDetail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(InstructionDetail.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSION_REQUEST_CODE);
        } else {
            callIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call goes ahead only for this request code with the first result granted. A denial,
        // or an empty result from a cancelled request, does nothing.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callIntent();
        }
    }

    /**
     * ACTION_CALL dials the fixed help-desk number directly, without a dialer confirmation step,
     * which is why call checks the permission first.
     */
    void callIntent() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:1-800-555-0100"));
        startActivityForResult(callIntent, 0);
    }

}
