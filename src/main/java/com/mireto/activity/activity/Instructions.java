/*
 * Menu of help topics. Each click handler opens InstructionDetail_ with a TYPE extra naming one
 * topic, and InstructionDetail picks its layout from that value, so the two sets of strings have
 * to match exactly. init gives the toolbar the "Instructions" title, hides its status and username
 * views and makes the navigation icon go up to the parent activity.
 */
package com.mireto.activity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.mireto.activity.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class Instructions extends Base {

    @ViewById
    Toolbar toolbar;

    /**
     * Relies on toolbar being bound before it runs, since the toolbar is dereferenced immediately.
     */
    void init() {
        toolbar.setTitle("");
        ((TextView)toolbar.findViewById(R.id.title_tw)).setText("Instructions");
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavUtils.navigateUpFromSameTask(Instructions.this);
                    }
                });
    }

    /**
     * With no id given, the library binds each handler to the view whose id equals the method
     * name. Renaming one of these methods therefore detaches it from its view.
     */
    @Click
    void license_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        // The value must be one of the literal keys tested in InstructionDetail.onCreate, or no
        // help layout is chosen for it.
        intent.putExtra("TYPE", "LICENSING");
        startActivityForResult(intent, 0);
    }

    @Click
    void lead_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "ENTERING_LEAD");
        startActivityForResult(intent, 0);
    }

    @Click
    void email_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "EMAIL_TEMPLATE");
        startActivityForResult(intent, 0);
    }

    @Click
    void live_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "LIVE_SCAN");
        startActivityForResult(intent, 0);
    }

    @Click
    void rapid_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "RAPID_SCAN");
        startActivityForResult(intent, 0);
    }

    @Click
    void lead_draw_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "LEAD_DRAWING");
        startActivityForResult(intent, 0);
    }

    @Click
    void qualifier_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "QUALIFIERS");
        startActivityForResult(intent, 0);
    }

    @Click
    void survey_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "SURVEY");
        startActivityForResult(intent, 0);
    }

    @Click
    void logout_tw() {
        Intent intent = new Intent(Instructions.this, InstructionDetail_.class);
        intent.putExtra("TYPE", "LOGOUT");
        startActivityForResult(intent, 0);
    }

}
