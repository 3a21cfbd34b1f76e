package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.AppTest;
import com.mireto.activity.R;
import com.mireto.activity.model.License;
import com.mireto.activity.util.CPref_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class StartTest extends AppTest {

    @Test
    public void freshInstallGoesFromSplashToLogin() {
        assertTrue(launch() instanceof Login_);
    }

    @Test
    public void userWithALockedLicenceLandsOnHomeWithItsTabs() {
        License license = storeLicence("sam@northwind.example", "EXPO26-BOOTH-7", 86400000L);
        new CPref_(RuntimeEnvironment.getApplication()).edit().isLoggedIn().put(true).email().put(license.username)
                .lockedLicense().put(license.key).isShowInstructions().put(false).apply();

        Activity home = launch();
        assertTrue(home instanceof Home_);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
    }
}
