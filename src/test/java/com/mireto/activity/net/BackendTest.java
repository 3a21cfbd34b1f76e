package com.mireto.activity.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mireto.activity.AppTest;
import com.mireto.activity.db.AccountDB_;
import com.mireto.activity.db.EmailTemplateDB_;
import com.mireto.activity.db.LeadDB;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.db.VIPDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.AccountProcessor_;
import com.mireto.activity.processor.EmailFollowUpProcessor;
import com.mireto.activity.processor.EmailFollowUpProcessor_;
import com.mireto.activity.processor.LeadProcessor;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.processor.LiteratureProcessor;
import com.mireto.activity.processor.LiteratureProcessor_;
import com.mireto.activity.processor.QualifierProcessor;
import com.mireto.activity.processor.QualifierProcessor_;
import com.mireto.activity.processor.SyncProcessor_;
import com.mireto.activity.processor.VIPProcessor;
import com.mireto.activity.processor.VIPProcessor_;
import com.mireto.activity.response.BaseXmlResponse;
import com.mireto.activity.response.LeadResponse;
import com.mireto.activity.response.LoginResponse;
import com.mireto.activity.response.ScanLicenseResponse;
import com.mireto.activity.util.CPref_;

import android.util.Xml;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The app's own API classes and processors against the replacement backend (stubs/server).
 */
public class BackendTest extends AppTest {

    Context context;
    CPref_ pref;
    String user;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        pref = new CPref_(context);
        user = "rep-" + UUID.randomUUID() + "@northwind.example";
        pref.edit().unqieID().put(registered(user)).email().put(user).lockedLicense().put("EXPO26-BOOTH-7")
                .isLiveSync().put(true).apply();
    }

    BaseXmlResponse post(com.loopj.android.http.RequestParams params, BaseXmlResponse parser) {
        final List<BaseXmlResponse> answers = new ArrayList<>();
        new XMLApi().withContext(context).progress(false).requestParams(params).parser(parser)
                .onSuccess(answers::add).executePost();
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    LoginResponse login(String password) {
        final List<LoginResponse> answers = new ArrayList<>();
        new JSONApi<LoginResponse>().withContext(context).progress(false).parser(LoginResponse.class)
                .requestParams(ParamsBuilder_.getInstance_(context).loginParams(user, password))
                .onSuccess(json -> answers.add((LoginResponse) json)).executePost();
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void registeredNameIsTakenAndLoginChecksThePassword() {
        BaseXmlResponse dupe = post(ParamsBuilder_.getInstance_(context).registerDevice(user, "x", "A", "B", "1"), new BaseXmlResponse("root"));
        assertEquals("DUPE", dupe.responseMessage);
        assertEquals("Invalid email or password.", com.mireto.activity.util.Utility.getError(login("wrong")));
        LoginResponse ok = login("s3cret");
        assertEquals("OK", ok.responseType);
        assertNotNull(ok.responseMessage);
    }

    Lead scan(String badge) {
        final boolean[] done = {false};
        final String[] outcome = {null};
        LeadDB leadDB = LeadDB_.getInstance_(context);
        Lead lead = new Lead();
        lead.badge = badge;
        lead.showCode = "EXPO26";
        lead.username = user;
        lead.licenseKey = "EXPO26-BOOTH-7";
        lead.scanUTC = lead.scannedLocalTime = new Date();
        leadDB.insert(lead);
        LeadProcessor_.getInstance_(context).process(false, lead, new LeadProcessor.LeadProcessorListener() {
            public void onSuccess() { outcome[0] = "ok"; done[0] = true; }
            public void onInvalidLead() { outcome[0] = "invalid"; done[0] = true; }
            public void onInternetError(String error) { outcome[0] = error; done[0] = true; }
            public void onNotLoggedIn() { outcome[0] = "notloggedin"; done[0] = true; }
        });
        await(() -> done[0]);
        return leadDB.fromId(lead.id);
    }

    @Test
    public void scanLooksTheBadgeUpAndMarksAnUnknownOneInvalid() {
        Lead known = scan("100234");
        assertEquals("Ada", known.firstName);
        assertTrue(Long.parseLong(known.scanKey) > 0);
        assertFalse(known.isInvalid);
        Lead unknown = scan("999999");
        assertTrue(unknown.isInvalid);
        assertFalse(unknown.isOnline);
    }

    @Test
    public void offlineLeadIsSavedAndComesBackWithItsNotes() throws Exception {
        Lead lead = new Lead();
        lead.badge = "100235";
        lead.showCode = "EXPO26";
        lead.username = user;
        lead.licenseKey = "EXPO26-BOOTH-7";
        lead.notes = "Wants a demo";
        lead.rating = 4;
        lead.isOnline = false;
        lead.scanUTC = lead.scannedLocalTime = new Date();
        LeadDB_.getInstance_(context).insert(lead);
        final int[] left = {-1};
        SyncProcessor_ sync = SyncProcessor_.getInstance_(context);
        sync.setShowDialog(false);
        sync.sync((offline, error) -> left[0] = offline);
        await(() -> left[0] >= 0);
        assertEquals(0, left[0]);

        String xml = SyncAPI_.getInstance_(context).post(ParamsBuilder_.getInstance_(context).leadParams());
        LeadResponse saved = new LeadResponse(context, "root");
        saved.parse();
        Xml.parse(xml, saved.getHandler());
        assertEquals(1, saved.leads.size());
        assertEquals("Grace", saved.leads.get(0).firstName);
        assertEquals("Wants a demo", saved.leads.get(0).notes);
        assertEquals(4, saved.leads.get(0).rating);
        assertEquals(LeadDB_.getInstance_(context).fromId(lead.id).scanKey, saved.leads.get(0).scanKey);
    }

    @Test
    public void setupDownloadsFillTheirTables() {
        final int[] done = {0};
        QualifierProcessor_.getInstance_(context).download(new QualifierProcessor.OnQualifierListener() {
            public void onComplete() { done[0]++; }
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
        await(() -> done[0] == 5);
        assertEquals(3, QualifierDB_.getInstance_(context).find("EXPO26-BOOTH-7").size());
        assertEquals(3, LiteratureDB_.getInstance_(context).find().size());
        assertEquals(1, VIPDB_.getInstance_(context).find().size());
        assertEquals("Northwind Tools", AccountDB_.getInstance_(context).find().company);
        assertTrue(EmailTemplateDB_.getInstance_(context).getRow().body.startsWith("<p>Dear visitor"));
    }

    @Test
    public void licenceActivationIsRefused() {
        BaseXmlResponse answer = post(ParamsBuilder_.getInstance_(context).addToDeviceWithShowInfo("EXPO26-BOOTH-7"),
                new ScanLicenseResponse("root", user));
        assertEquals("ERROR", answer.responseType);
        assertEquals("NOTVALID", answer.responseMessage);
    }
}
