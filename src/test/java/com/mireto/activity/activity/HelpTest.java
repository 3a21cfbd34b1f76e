package com.mireto.activity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mireto.activity.OnHome;
import com.mireto.activity.R;

import org.junit.Test;

public class HelpTest extends OnHome {

    @Test
    public void helpTopicsOpenTheirPageAndAboutShowsTheVersion() {
        pref().edit().company().put("Northwind Tools").showName().put("Expo 2026").apply();
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, R.id.instructions_tw);
        Activity topics = next(home);
        assertTrue(topics instanceof Instructions_);
        click(topics, R.id.license_tw);
        Activity page = next(topics);
        click(page, R.id.email_txvw);
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"helpdesk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Company:Northwind Tools\nShow:Expo 2026", mail.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.about_tw);
        Activity about = next(home);
        assertEquals(home.getString(R.string.app_name) + " v1.0", ((TextView) about.findViewById(R.id.version_tw)).getText().toString());
    }
}
