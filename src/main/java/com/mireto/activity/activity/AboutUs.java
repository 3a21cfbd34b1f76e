/*
 * Fills in the About screen once its views are bound. The toolbar shows the about string in its
 * own title view, hides the status and username views and gets an up arrow. version_tw shows the
 * app name, then " v" and the installed version name.
 */
package com.mireto.activity.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mireto.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The About screen that Settings opens: the app's name and version.
 */
@EActivity(R.layout.about_us)
public class AboutUs extends Base {

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView version_tw;

    @AfterViews
    void init() {
        toolbar.setTitle("");
        ((TextView) toolbar.findViewById(R.id.title_tw)).setText(R.string.about);
        toolbar.findViewById(R.id.status_tw).setVisibility(View.GONE);
        toolbar.findViewById(R.id.username_tw).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar so the up arrow is enabled on this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            version_tw.setText(getString(R.string.app_name) + " v"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the name appears with no version.
            version_tw.setText(R.string.app_name);
        }
    }
}
