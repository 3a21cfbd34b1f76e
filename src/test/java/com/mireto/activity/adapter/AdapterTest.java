package com.mireto.activity.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mireto.activity.AppTest;
import com.mireto.activity.R;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LicenseDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.License;
import com.mireto.activity.model.Literature;
import com.mireto.activity.util.CPref_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

public class AdapterTest extends AppTest {

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new CPref_(context).edit().email().put("sam@example.com").lockedLicense().put("LIC-1").apply();
    }

    @Test
    public void leadAdapterSearchesScannedOrManualLeadsByKeyword() {
        for (String name : new String[]{"Ada", "Grace", "Manny"}) {
            Lead lead = new Lead();
            lead.username = "sam@example.com";
            lead.licenseKey = "LIC-1";
            lead.firstName = name;
            lead.isManualEntry = name.equals("Manny");
            lead.scanUTC = new Date();
            LeadDB_.getInstance_(context).insert(lead);
        }
        LeadAdapter adapter = LeadAdapter_.getInstance_(context);
        adapter.searchScanned("", 0);
        assertEquals(2, adapter.getItemCount());
        adapter.clear();
        adapter.searchScanned("Ada", 0);
        assertEquals(1, adapter.getItemCount());
        adapter.clear();
        adapter.searchManual("", 0);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void licenseAdapterListsActiveOrPastShowsAndReportsTaps() {
        long day = 24L * 60 * 60 * 1000;
        for (String key : new String[]{"NOW", "OLD"}) {
            License license = new License();
            license.username = "sam@example.com";
            license.name = key;
            license.endDate = new Date(System.currentTimeMillis() + (key.equals("NOW") ? day : -3 * day));
            license.startDate = new Date(license.endDate.getTime() - 10 * day);
            LicenseDB_.getInstance_(context).insert(license);
        }
        LicenseAdapter adapter = LicenseAdapter_.getInstance_(context);
        final Object[] tapped = new Object[1];
        adapter.setOnItemClickListener((position, code, item) -> tapped[0] = item);
        adapter.findPast();
        assertEquals(1, adapter.getItemCount());
        adapter.findActive();
        ViewWrapper<com.mireto.activity.adapter.view.LicenseItem> row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("NOW", ((TextView) row.getView().findViewById(R.id.name_tw)).getText().toString());
        row.getView().performClick();
        assertSame(adapter.items.get(0), tapped[0]);
    }

    @Test
    public void literatureAdapterSelectsTheIdsOfTheLeadsList() {
        Literature[] literatures = new Literature[3];
        for (int i = 0; i < 3; i++) {
            literatures[i] = new Literature();
            literatures[i].literatureID = 3 + 2 * i;
            literatures[i].label = "Brochure " + literatures[i].literatureID;
        }
        LiteratureDB_.getInstance_(context).insert(Arrays.asList(literatures));
        LiteratureAdapter adapter = LiteratureAdapter_.getInstance_(context);
        adapter.find("3~7");
        assertEquals(2, adapter.getSelectedLiterature().size());
        assertEquals(7, adapter.getSelectedLiterature().get(1).literatureID);
        adapter.selectAll(true);
        assertEquals(3, adapter.getSelectedLiterature().size());
    }
}
