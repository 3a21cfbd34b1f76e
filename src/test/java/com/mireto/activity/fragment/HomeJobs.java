/*
 * Sets up tests that start on Home already signed in. Before each test it grants the camera
 * permission, makes a new rep address, registers that rep and stores a one-day licence under KEY.
 * It then writes the login, the session id and the locked licence into the preferences, with
 * instructions turned off. Subclasses launch Home and read the fragment in its container with the
 * static helpers, and downloadQualifiers blocks until the survey download completes.
 */
package com.mireto.activity.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mireto.activity.AppTest;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.util.CPref_;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Lead jobs begin on Home behind the licence, as after an activation, with a rep registered on
 * the replacement server.
 */
public abstract class HomeJobs extends AppTest {

    protected Context context;
    protected CPref_ pref;
    protected String user;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        pref = new CPref_(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The eight random characters give each test its own user name, so leads stored for one
        // test's user belong to no other test's user.
        user = "rep-" + UUID.randomUUID().toString().substring(0, 8) + "@northwind.example";
        String session = registered(user);
        storeLicence(user, KEY, 86400000L);
        // The session returned by the registration is kept as unqieID beside the e-mail, so later
        // requests go out under the registered rep.
        pref.edit().isLoggedIn().put(true).email().put(user).unqieID().put(session)
                .lockedLicense().put(KEY).isShowInstructions().put(false).apply();
    }

    /** The survey questions of the licence, as an activation downloads them. */
    protected void downloadQualifiers() {
        final boolean[] loaded = {false};
        QualifierProcessor_.getInstance_(context).download(new QualifierProcessor.OnQualifierListener() {
            public void onComplete() { loaded[0] = true; }
            public void onError(String message) { }
        });
        // Only onComplete sets the flag, so a download that ends in onError never satisfies this
        // await.
        await(() -> loaded[0]);
    }

    protected static Home_ home() {
        return (Home_) launch();
    }

    protected static Fragment shown(Home_ home) {
        // idle() runs before the lookup, so a fragment transaction started by the preceding tap is
        // in place when the container is read.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void tab(Home_ home, int index) {
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(index).select();
    }
}
