package com.mireto.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Constant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Starts the app behind the licence, as an activation leaves it, and helps a test go through its screens.
 */
public abstract class OnHome extends AppTest {

    /** A user of its own for each test, as the replacement server keeps its accounts. */
    protected final String user = "rep-" + UUID.randomUUID() + "@northwind.example";

    protected static CPref_ pref() {
        return new CPref_(RuntimeEnvironment.getApplication());
    }

    /** Stores the licence row and the prefs an activation leaves, then starts the app on Home. */
    protected Home_ home() {
        storeLicence(user, KEY, 86400000L);
        pref().edit().isLoggedIn().put(true).email().put(user).lockedLicense().put(KEY)
                .isShowInstructions().put(false).apply();
        return (Home_) launch();
    }

    /** Registers the user with the replacement server and keeps the session it answers, as a login does. */
    protected void signIn() {
        pref().edit().unqieID().put(registered(user)).apply();
    }

    /** A scanned lead of the user, stored as a scan leaves it. */
    protected Lead lead(String badge, String firstName, int rating, long scanned) {
        Lead lead = new Lead();
        lead.badge = badge;
        lead.firstName = firstName;
        lead.lastName = "Lovelace";
        lead.company = "Analytical Engines";
        lead.showCode = "EXPO26";
        lead.username = user;
        lead.licenseKey = KEY;
        lead.rating = rating;
        lead.scannedLocalTime = lead.scanUTC = new Date(scanned);
        LeadDB_.getInstance_(RuntimeEnvironment.getApplication()).insert(lead);
        return lead;
    }

    /**
     * Constant fixed its folders when the first test of this run loaded it, and FileProvider keeps
     * the roots it first read; on a phone both belong to the one process, so the external storage
     * here is Constant's and FileProvider reads its roots again.
     */
    protected static void oneStorageForTheProcess() {
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.APP_DIR).getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Clicks the view of this id in the activity's windows. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of the snackbar the activity shows, or null. */
    protected static String snack(Activity activity) {
        idle();
        return snack(activity.getWindow().getDecorView());
    }

    static String snack(View view) {
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                String text = snack(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
