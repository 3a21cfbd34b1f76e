/*
 * Runs the app's setup downloads against the backend for a newly signed-in user and checks that
 * each one filled its local table. signIn runs before each test and stores a random user's unique
 * ID, email and locked licence in the preferences the processors read. Five downloads are started
 * together and the test waits until all five report completion, then reads each table.
 */
package com.mireto.activity.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mireto.activity.AppTest;
import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.db.VIPDB_;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.AccountProcessor_;
import com.mireto.activity.processor.EmailFollowUpProcessor;
import com.mireto.activity.processor.EmailFollowUpProcessor_;
import com.mireto.activity.processor.LiteratureProcessor;
import com.mireto.activity.processor.LiteratureProcessor_;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.processor.VIPProcessor;
import com.mireto.activity.processor.VIPProcessor_;
import com.mireto.activity.util.CPref_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The app's own API classes and processors against the replacement backend (stubs/server).
 */
public class BackendTest extends AppTest {

    /**
     * Application context shared by the preferences and the processors.
     */
    Context context;
    CPref_ pref;
    String user;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        pref = new CPref_(context);
        // A random address keeps every run's account apart on the backend.
        user = "rep-" + UUID.randomUUID() + "@northwind.example";
        // The key is unqieID as the preferences class spells it; the locked licence set here is
        // also the key used later to query the qualifiers.
        pref.edit().unqieID().put(registered(user)).email().put(user).lockedLicense().put("EXPO26-BOOTH-7").apply();
    }

    @Test
    public void setupDownloadsFillTheirTables() {
        // A one-element array lets the anonymous listeners raise a count that belongs to the
        // method.
        final int[] done = {0};
        QualifierProcessor_.getInstance_(context).download(new QualifierProcessor.OnQualifierListener() {
            public void onComplete() { done[0]++; }
            // Errors are ignored, so a failed download leaves the count short of five and the wait
            // never succeeds.
            public void onError(String message) { }
        });
        LiteratureProcessor_.getInstance_(context).download(new LiteratureProcessor.onLiteratureListner() {
            public void onComplete() { done[0]++; }
            public void onError(String message) { }
        });
        VIPProcessor_.getInstance_(context).download(new VIPProcessor.OnVIPListener() {
            public void onComplete() { done[0]++; }
            public void onError(String message) { }
        });
        AccountProcessor_.getInstance_(context).download(new AccountProcessor.OnAccountInfoListener() {
            public void onComplete() { done[0]++; }
            public void onError(String message) { }
        });
        EmailFollowUpProcessor_.getInstance_(context).download(new EmailFollowUpProcessor.OnEmailFollowUpListener() {
            public void onComplete() { done[0]++; }
            public void onError(String message) { }
        });
        // The downloads can finish in any order; only the total matters.
        await(() -> done[0] == 5);
        // Qualifiers are filed under the licence stored in signIn.
        assertEquals(3, QualifierDB_.getInstance_(context).find("EXPO26-BOOTH-7").size());
        assertEquals(3, LiteratureDB_.getInstance_(context).find().size());
        assertEquals(1, VIPDB_.getInstance_(context).find().size());
        assertEquals("Northwind Tools", AccountDB_.getInstance_(context).find().company);
        assertTrue(EmailTemplateDB_.getInstance_(context).getRow().body.startsWith("<p>Dear visitor"));
    }
}
