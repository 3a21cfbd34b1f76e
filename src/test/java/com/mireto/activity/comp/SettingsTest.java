/*
 * Checks the settings drawer opened from Home's settings menu item. It shows the signed-in user,
 * and its boxes write their prefs. Live leads login asks the server for access and shows the
 * answer in a snackbar.
 */
package com.mireto.activity.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;

import org.junit.Test;

public class SettingsTest extends OnHome {

    Home_ drawer() {
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        return home;
    }

    @Test
    public void togglesWriteTheirPrefs() {
        Home_ home = drawer();
        // The drawer header shows the signed-in user's address.
        assertEquals(user, ((TextView) home.findViewById(R.id.txtEmail)).getText().toString());
        click(home, R.id.rapid_chk);
        click(home, R.id.duplicate_scan_chk);
        click(home, R.id.quick_scan_chk);
        assertTrue(pref().isRapidScan().get() && pref().isDuplicateScan().get() && pref().isQuickScan().get());

        // Live sync is on at first and carries internet use with it: one tap turns both off, the
        // next turns both on.
        click(home, R.id.live_sync_chk);
        assertFalse(pref().isLiveSync().get() || pref().isInternet().get());
        click(home, R.id.live_sync_chk);
        assertTrue(pref().isLiveSync().get() && pref().isInternet().get());

        click(home, R.id.kiosk_mode_chk);
        assertTrue(pref().isKioskMode().get());
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // Kiosk mode moves Home to the second tab and marks the first tab's icon with "P".
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("P", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.icon)).getText().toString());
    }

    @Test
    public void liveLeadsLoginShowsTheServersAnswer() {
        // The login request needs a signed-in session.
        signIn();
        Home_ home = drawer();
        click(home, R.id.access_lead_tw);
        await(() -> snack(home) != null);
        String first = snack(home);
        assertTrue(first.startsWith("Live leads login: " + user + ", access code "));
        TextView shown = home.findViewById(R.id.snackbar_text);
        // The snackbar is set to show up to ten lines of the answer.
        assertEquals(10, shown.getMaxLines());
        // Clearing the text lets the second wait tell a new answer from the old one. That new
        // answer must match the first.
        shown.setText("");
        click(home, R.id.access_lead_tw);
        await(() -> snack(home) != null && !snack(home).isEmpty());
        assertEquals(first, snack(home));
    }
}
