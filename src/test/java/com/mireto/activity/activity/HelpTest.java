/*
 * Opens About from the settings drawer and checks the version line it shows.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.mireto.activity.OnHome;
import com.mireto.activity.R;

import org.junit.Test;

public class HelpTest extends OnHome {

    @Test
    public void aboutShowsTheVersion() {
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, R.id.about_tw);
        Activity about = next(home);
        // The version label is the app name followed by " v1.0".
        assertEquals(home.getString(R.string.app_name) + " v1.0", ((TextView) about.findViewById(R.id.version_tw)).getText().toString());
    }
}
