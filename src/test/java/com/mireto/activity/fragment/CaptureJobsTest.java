/*
 * Drives capture from Home through its scanner screen, keypad and kiosk survey, then checks what
 * LeadDB stores and what Home shows. scanner opens the scanner from the shown fragment's scan
 * button. scan feeds one code to the camera view and hands the finished scanner's result back to
 * Home, which looks the badge up and shows the lead. Codes join badge, event, first name and last
 * name with dollar signs. Lookups and saves finish off the main thread, so checks wait through
 * await or waitFor.
 */
package com.mireto.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.activity.Survey_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;
import com.mireto.activity.widgets.BadgeView;

import org.junit.Test;

import java.util.List;

import eu.livotov.labs.android.camview.ScannerLiveView;

/**
 * Capture jobs from Home: camera scan, rapid scan, keypad entry and the kiosk survey.
 */
public class CaptureJobsTest extends HomeJobs {

    /** Opens the scanner from Capture's scan button. */
    static Activity scanner(Home_ home) {
        shown(home).getView().findViewById(R.id.scan_btn).performClick();
        return next(home);
    }

    /** Hands the scanner's result back to Capture. */
    static void done(Home_ home, Activity scanner) {
        // Robolectric does not deliver the result by itself, so it is passed to Home with the
        // scanner's own intent as the request.
        shadowOf(home).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static void scan(Home_ home, String code) {
        Activity scanner = scanner(home);
        ((ScannerLiveView) scanner.findViewById(R.id.camView)).scan(code);
        // In normal mode, one camera read finishes the scanner at once.
        assertTrue(scanner.isFinishing());
        done(home, scanner);
    }

    List<Lead> leads() {
        // Returns every scanned lead, since an empty keyword matches all of them.
        return LeadDB_.getInstance_(context).findScanned("");
    }

    static void waitFor(Activity activity, String text) {
        await(() -> shows(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void scannedBadgeIsLookedUpAndShownAndADuplicateFollowsTheSetting() {
        Home_ home = home();
        scan(home, "100234$EXPO26$Ada$Lovelace");
        await(() -> shown(home) instanceof LeadDetail_);
        waitFor(home, "Ada Lovelace");
        assertEquals("Analytical Engines", leads().get(0).company);
        assertFalse(leads().get(0).isManualScan);

        // Back on tab 1, whose page has the scan button, the same badge is refused while
        // duplicates are off, and no second lead is saved.
        tab(home, 1);
        scan(home, "100234$EXPO26$Ada$Lovelace");
        waitFor(home, "Duplicate lead.");
        assertEquals(1, leads().size());

        // With duplicates allowed, the same badge is saved again under its own scan key.
        pref.edit().isDuplicateScan().put(true).apply();
        tab(home, 1);
        scan(home, "100234$EXPO26$Ada$Lovelace");
        await(() -> leads().size() == 2 && leads().stream().allMatch(l -> l.scanKey != null));
        assertNotEquals(leads().get(0).scanKey, leads().get(1).scanKey);
    }

    @Test
    public void unknownBadgeIsKeptAsInvalid() {
        Home_ home = home();
        scan(home, "999999$EXPO26$Nobody$Known");
        // An unknown badge is stored only among invalid scans, not with the scanned leads.
        waitFor(home, "Invalid lead");
        assertEquals(0, leads().size());
        assertTrue(LeadDB_.getInstance_(context).findInvalidScanned().get(0).isInvalid);
    }

    @Test
    public void rapidScanSavesEachBadgeOffersDuplicatesAndDoneListsThem() {
        Home_ home = home();
        Activity scanner = scanner(home);
        scanner.findViewById(R.id.rapid).performClick();
        // In rapid mode the scanner stays open. The third code repeats Grace and is held back,
        // with a snackbar offering to enable duplicates.
        for (String code : new String[]{"100235$EXPO26$Grace$Hopper", "100236$EXPO26$Alan$Turing", "100235$EXPO26$Grace$Hopper"}) {
            ((ScannerLiveView) scanner.findViewById(R.id.camView)).scan(code);
        }
        waitFor(scanner, scanner.getString(R.string.msg_enable_duplicate));
        assertEquals(2, leads().size());
        // The snackbar's action turns duplicates on and saves the held scan. That makes three
        // leads once each lookup has filled in its company.
        scanner.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(pref.isDuplicateScan().get());
        await(() -> leads().size() == 3 && leads().stream().allMatch(l -> l.scanKey != null && l.company != null));
        // Done finishes the scanner, and Home then shows the Leads list with all three leads.
        scanner.findViewById(R.id.btn).performClick();
        done(home, scanner);
        await(() -> shown(home) instanceof Leads_);
        assertEquals(3, ((Leads) shown(home)).adapter.getItemCount());
    }

    @Test
    public void typedBadgeAndLastNameLettersAreLookedUpAsManualScansAndAnEmptyEntryIsRefused() {
        Home_ home = home();
        View capture = shown(home).getView();
        // Done with nothing typed is refused with the missing badge message.
        capture.findViewById(R.id.done_btn).performClick();
        waitFor(home, home.getString(R.string.missing_badge));

        ((BadgeView) capture.findViewById(R.id.badgeView)).setText("Hop");
        // The last-name letters together with keypad digits 100235 find Grace Hopper.
        int[] keys = {R.id.one_btn, R.id.zero_btn, R.id.zero_btn, R.id.two_btn, R.id.three_btn, R.id.five_btn};
        for (int key : keys) {
            capture.findViewById(key).performClick();
        }
        capture.findViewById(R.id.done_btn).performClick();
        await(() -> shown(home) instanceof LeadDetail_);
        waitFor(home, "Grace Hopper");
        assertEquals("Compiler Co", leads().get(0).company);

        tab(home, 1);
        Activity scanner = scanner(home);
        ((TextView) scanner.findViewById(R.id.badge_tw)).setText("100236");
        ((BadgeView) scanner.findViewById(R.id.badgeView)).setText("Tur");
        // The scanner's typed badge and letters work the same way, and both leads are flagged as
        // manual scans.
        scanner.findViewById(R.id.submit_btn).performClick();
        done(home, scanner);
        await(() -> leads().size() == 2 && leads().stream().allMatch(l -> l.company != null));
        assertTrue(leads().stream().allMatch(l -> l.isManualScan));
    }

    @Test
    public void kioskCaptureOpensTheSurveyWhoseAnswersReachTheServer() throws Exception {
        // Qualifiers must be downloaded before the survey can list them.
        downloadQualifiers();
        pref.edit().isKioskMode().put(true).company().put("Northwind Tools").apply();
        Home_ home = home();
        scan(home, "100236$EXPO26$Alan$Turing");
        Activity survey = next(home);
        assertTrue(survey instanceof Survey_);
        ((LinearLayout) survey.findViewById(R.id.item_container)).getChildAt(1).performClick();
        // The second item is tapped before Done finishes the survey with its answer.
        survey.findViewById(R.id.done_btn).performClick();
        assertTrue(survey.isFinishing());
        shadowOf(home).receiveResult(survey.getIntent(), shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        // The kiosk success message ends with the company set in prefs.
        waitFor(home, home.getString(R.string.msg_kiosk_success_msg) + " Northwind Tools");
        await(() -> {
            try {
                // Builds the lead params and posts them until the returned text contains the first
                // qualifier's answer. A failed post is rethrown unchecked because the lambda
                // cannot throw checked exceptions.
                return SyncAPI_.getInstance_(context).post(ParamsBuilder_.getInstance_(context).leadParams())
                        .contains("<Qual_1>3 months</Qual_1>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
