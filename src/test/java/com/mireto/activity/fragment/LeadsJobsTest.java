/*
 * Covers Home's Leads tab: manual leads, paging and search of scanned leads, the sync started by
 * pull to refresh, and the CSV export of manual leads. Each test stores leads directly in LeadDB
 * or through the manual form, reaches the list with leads(), and checks adapter counts, the
 * fragment Home shows, or what the server and the export file hold. The list first holds 100 rows
 * and gets the rest once it is laid out at row 100. store() inserts numbered badges with scan
 * times one second apart.
 */
package com.mireto.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.net.ParamsBuilder_;
import com.mireto.activity.net.SyncAPI_;
import com.mireto.activity.util.Constant;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

/**
 * Lead list jobs from Home: manual leads, browsing and search, sync by pull to refresh and the CSV
 * export of the manual leads.
 */
public class LeadsJobsTest extends HomeJobs {

    /**
     * Selects tab 0 and casts the container's fragment, so it has to be called on a Home whose
     * first tab is Leads.
     */
    Leads leads(Home_ home) {
        tab(home, 0);
        return (Leads) shown(home);
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Badges count up from 200000, and each lead's scan time is one second earlier than the one
     * before, so lead i=0 has the latest time. The licence key is a literal here, not KEY.
     */
    void store(String first, String last, int n) {
        for (int i = 0; i < n; i++) {
            Lead lead = new Lead();
            lead.username = user;
            lead.licenseKey = "EXPO26-BOOTH-7";
            lead.badge = "" + (200000 + i);
            lead.firstName = first;
            lead.lastName = last;
            lead.scanUTC = lead.scannedLocalTime = new Date(System.currentTimeMillis() - i * 1000L);
            LeadDB_.getInstance_(context).insert(lead);
        }
    }

    /** Lays the list out at its 100th row, where the pager asks for the next page, and waits for it. */
    static void scrollToTheHundredth(RecyclerView list) {
        // The first layout creates the row views. scrollToPosition(99) needs a second layout to
        // bind row 100, and the two-second idle gives the next page time to load before the count
        // is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(99);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void manualLeadNeedsAFirstNameAndIsListedUnderManual() {
        Home_ home = home();
        Leads leads = leads(home);
        leads.getView().findViewById(R.id.manual_leads).performClick();
        leads.getView().findViewById(R.id.add_new_btn).performClick();
        View form = shown(home).getView();
        // Saving with only a last name has to show the first-name message. The form stays shown,
        // so the same view is filled in and saved again.
        type(form, R.id.last_name_ed, "Liskov");
        form.findViewById(R.id.save_btn).performClick();
        await(() -> shows(home.getWindow().getDecorView(), home.getString(R.string.fname_msg)));
        type(form, R.id.first_name_ed, "Barbara");
        type(form, R.id.company_ed, "CLU Systems");
        form.findViewById(R.id.save_btn).performClick();
        Leads list = (Leads) shown(home);
        // manual_leads switches the list to manual leads, where the saved lead is the only row.
        list.getView().findViewById(R.id.manual_leads).performClick();
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("CLU Systems", LeadDB_.getInstance_(context).findManual("").get(0).company);
    }

    @Test
    public void scannedLeadsPageSearchAndOpen() {
        store("Grace", "Hopper", 1);
        // 1 + 120 gives 121 leads. The first page holds 100, and scrolling to row 100 brings in
        // the other 21.
        store("Visitor", "Anon", 120);
        Home_ home = home();
        Leads leads = leads(home);
        RecyclerView list = leads.getView().findViewById(R.id.leads);
        assertEquals(100, list.getAdapter().getItemCount());
        scrollToTheHundredth(list);
        assertEquals(121, list.getAdapter().getItemCount());

        EditText search = leads.getView().findViewById(R.id.search_ed);
        search.setText("Hop");
        // The search is started through the editor's search action. "Hop" matches the one lead
        // with that last name.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list.getAdapter().getItemCount());
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        await(() -> shown(home) instanceof LeadDetail_);
        await(() -> shows(home.getWindow().getDecorView(), "Grace Hopper"));
    }

    @Test
    public void leadsStoredAfterTheListOpensPagePastTheFirstHundred() {
        store("Grace", "Hopper", 1);
        Home_ home = home();
        Leads leads = leads(home);
        // The 120 leads are stored after the list first loaded. Tapping scan_leads reloads it, and
        // paging still has to reach all 121.
        store("Visitor", "Anon", 120);
        leads.getView().findViewById(R.id.scan_leads).performClick();
        RecyclerView list = leads.getView().findViewById(R.id.leads);
        assertEquals(100, list.getAdapter().getItemCount());
        scrollToTheHundredth(list);
        assertEquals(121, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshSyncsOfflineLeadsToTheServer() throws Exception {
        // With internet off, the scanned lead is stored with isOnline false until the refresh
        // sends it.
        pref.edit().isInternet().put(false).apply();
        Home_ home = home();
        CaptureJobsTest.scan(home, "100237$EXPO26$Katherine$Johnson");
        await(() -> shown(home) instanceof LeadDetail_);
        assertTrue(!LeadDB_.getInstance_(context).findScanned("").get(0).isOnline);
        Leads leads = leads(home);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it starts the same sync a pull gesture would, with no touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(leads.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        await(() -> LeadDB_.getInstance_(context).findScanned("").get(0).isOnline);
        // The server's reply for the lead request has to carry the synced first name. The message
        // is the reply, so a failing assert prints it.
        String saved = SyncAPI_.getInstance_(context).post(ParamsBuilder_.getInstance_(context).leadParams());
        assertTrue(saved, saved.contains("<FirstName>Katherine</FirstName>"));
    }

    @Test
    public void exportWritesTheManualLeadsToACsvAndOpensIt() throws Exception {
        // The test's storage is new for each test; the app's export folder and FileProvider's roots
        // are taken once per process, as on a phone.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.APP_DIR).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The qualifiers are downloaded before the export, and the expected header has three
        // question columns between Email and Notes.
        downloadQualifiers();
        // This scanned lead is not a manual lead, so the CSV holds the header and one row.
        store("Grace", "Hopper", 1);
        Home_ home = home();
        Leads leads = leads(home);
        // The manual lead bar stays hidden until the manual filter is chosen.
        assertEquals(View.GONE, leads.getView().findViewById(R.id.manual_lead_layout).getVisibility());
        leads.getView().findViewById(R.id.manual_leads).performClick();
        leads.getView().findViewById(R.id.add_new_btn).performClick();
        View form = shown(home).getView();
        type(form, R.id.first_name_ed, "Barbara");
        type(form, R.id.last_name_ed, "Liskov");
        // The comma in the company name makes the CSV quote that field, as the expected row shows.
        type(form, R.id.company_ed, "CLU Systems, Inc");
        form.findViewById(R.id.save_btn).performClick();
        leads = (Leads) shown(home);
        leads.getView().findViewById(R.id.manual_leads).performClick();
        leads.getView().findViewById(R.id.export_btn).performClick();
        idle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file/*", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.mireto.activity.provider", view.getData().getAuthority());
        File csv = new File(Constant.EXPORT_DIR, view.getData().getLastPathSegment());
        String[] rows = FileUtils.readFileToString(csv, StandardCharsets.UTF_8).split("\n");
        assertEquals("Record Number,Show Code,License Key,Scan Time/Date,Badge ID,First Name,Last Name,Title,Company,Street 1,"
                + "Street 2,City,State,Zip,Country,Phone,Email,Purchase timeframe?,Products of interest,Budget?,Notes,Rating", rows[0]);
        assertEquals(2, rows.length);
        // The row starts with record number 1, a null show code and the licence key. It ends with
        // a null badge, the names, the quoted company, empty address, contact and survey fields,
        // and a rating of 0.
        assertTrue(rows[1], rows[1].startsWith("1,null,EXPO26-BOOTH-7,"));
        assertTrue(rows[1], rows[1].endsWith(",null,Barbara,Liskov,,\"CLU Systems, Inc\",,,,,,,,,,,,,0"));
    }
}
