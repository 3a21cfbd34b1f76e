package com.mireto.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Xml;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;
import com.mireto.activity.processor.EmailFollowUpProcessor;
import com.mireto.activity.processor.EmailFollowUpProcessor_;
import com.mireto.activity.processor.LeadProcessor;
import com.mireto.activity.processor.LeadProcessor_;
import com.mireto.activity.response.LeadResponse;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

/**
 * Lead jobs on a lead's page, opened from Home's lead list, with the show's survey questions and
 * e-mail template as an activation downloads them.
 */
public abstract class LeadPageTest extends HomeJobs {

    protected Home_ home;

    @Before
    public void showData() {
        pref.edit().showName().put("Industry Expo 2026").apply();
        downloadQualifiers();
        boolean[] done = {false};
        EmailFollowUpProcessor_.getInstance_(context).download(new EmailFollowUpProcessor.OnEmailFollowUpListener() {
            public void onComplete() { done[0] = true; }
            public void onError(String message) { }
        });
        await(() -> done[0]);
    }

    /** A lead stored offline, as scanned without a connection. */
    protected Lead store(String badge) {
        Lead lead = new Lead();
        lead.username = user;
        lead.licenseKey = KEY;
        lead.showCode = "EXPO26";
        lead.badge = badge;
        lead.isOnline = false;
        lead.scanUTC = lead.scannedLocalTime = new Date();
        LeadDB_.getInstance_(context).insert(lead);
        return lead;
    }

    /** A lead scanned live, as the app scans one. */
    protected Lead scan(String badge) {
        Lead lead = store(badge);
        boolean[] done = {false};
        LeadProcessor_.getInstance_(context).process(false, lead, new LeadProcessor.LeadProcessorListener() {
            public void onSuccess() { done[0] = true; }
            public void onInvalidLead() { }
            public void onInternetError(String error) { }
            public void onNotLoggedIn() { }
        });
        await(() -> done[0]);
        return stored(lead);
    }

    /**
     * Attaches a photo kept in the app's files to the lead. FileProvider keeps the roots it first
     * read, a former test's files folder, so it reads this test's again.
     */
    protected void attach(Lead lead, String name) throws IOException {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        File photo = new File(context.getFilesDir(), name);
        FileUtils.writeStringToFile(photo, name, StandardCharsets.UTF_8);
        lead.attachments.add(new Attachment(0, photo.getPath()));
    }

    /** Asserts that a mail's one attachment is a content Uri of the app's provider, which serves the file. */
    protected void assertAttached(Intent send, String name) {
        Uri photo = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.mireto.activity.provider", photo.getScheme() + "://" + photo.getAuthority());
        try (Cursor file = context.getContentResolver().query(photo, null, null, null, null)) {
            file.moveToFirst();
            assertEquals(name, file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(name.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    protected Lead stored(Lead lead) {
        return LeadDB_.getInstance_(context).fromId(lead.id);
    }

    /** The lead as the server keeps it, or null. */
    protected Lead onServer(Lead lead) {
        try {
            String xml = SyncAPI_.getInstance_(context).post(ParamsBuilder_.getInstance_(context).syncLeadDetail(stored(lead)));
            LeadResponse saved = new LeadResponse(context, "root");
            saved.parse();
            Xml.parse(xml, saved.getHandler());
            return saved.leads.isEmpty() ? null : saved.leads.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Home, its lead list, the first row opened. */
    protected LeadItem open() {
        home = (Home_) launch();
        home.selectTab(0);
        idle();
        RecyclerView list = home.findViewById(R.id.leads);
        layout(list);
        list.getChildAt(0).performClick();
        return page();
    }

    /** The lead page Home shows. */
    protected LeadItem page() {
        idle();
        LeadDetail detail = (LeadDetail) home.getSupportFragmentManager().findFragmentById(R.id.container);
        return (LeadItem) detail.getChildFragmentManager().getFragments().get(0);
    }

    protected static void layout(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
    }

    protected static void click(LeadItem item, int id) {
        item.getView().findViewById(id).performClick();
    }

    protected static MaterialDialog dialog(String text) {
        return (MaterialDialog) dialogWith(text);
    }

    protected static void press(String text, DialogAction action) {
        dialog(text).getActionButton(action).performClick();
    }

    /** Taps the toolbar's up arrow, which goes up to Home. */
    protected static void up(Activity activity) {
        assertEquals(Home_.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Hands the finished screen's result back to the one that started it. */
    protected static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }
}
