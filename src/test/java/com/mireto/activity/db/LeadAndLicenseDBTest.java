/*
 * Checks LeadDB queries against leads stored under one user and license. setUp writes that email
 * and locked license into CPref before it takes the LeadDB singleton. lead stores a lead for the
 * same pair with the given badge, first name, manual flag and online flag.
 */
package com.mireto.activity.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mireto.activity.model.Attachment;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.CPref_;

import org.junit.Before;
import com.mireto.activity.AppTest;
import org.junit.Test;

import java.util.Date;
import java.util.List;

public class LeadAndLicenseDBTest extends AppTest {

    Context context;
    LeadDB leadDB;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new CPref_(context).edit().email().put("sam@example.com").lockedLicense().put("LIC-1").apply();
        leadDB = LeadDB_.getInstance_(context);
    }

    Lead lead(String badge, String firstName, boolean manual, boolean online) {
        Lead lead = new Lead();
        lead.username = "sam@example.com";
        lead.licenseKey = "LIC-1";
        lead.badge = badge;
        lead.firstName = firstName;
        lead.lastName = "Miller";
        lead.company = "Acme";
        lead.isManualEntry = manual;
        lead.isOnline = online;
        lead.scanUTC = new Date();
        // Inserting fills in the lead's id, which the tests pass to fromId.
        leadDB.insert(lead);
        return lead;
    }

    @Test
    public void leadKeepsQualifiersAndAttachmentAndIsFoundByKeyword() {
        Lead saved = lead("1001", "Ada", false, true);
        lead("1002", "Grace", false, true);
        Lead stored = leadDB.fromId(saved.id);
        // Qualifiers and attachments are added through the stored lead's collections, and a later
        // search returns them with that lead.
        stored.qualifiers.add(new LeadQualifier(2, "Qual[2]", "Y"));
        stored.attachments.add(new Attachment(0, "/images/card.jpg"));

        // The keyword matches Ada's first name, so only Ada is found; an empty keyword returns
        // both leads.
        List<Lead> found = leadDB.findScanned("Ada");
        assertEquals(1, found.size());
        assertEquals("1001", found.get(0).badge);
        assertEquals(1, found.get(0).qualifiers.size());
        assertEquals("Y", found.get(0).qualifiers.iterator().next().text);
        assertEquals("/images/card.jpg", found.get(0).attachments.iterator().next().path);
        assertEquals(2, leadDB.findScanned("").size());
    }

    @Test
    public void offlineManualAndDuplicateRules() {
        lead("2001", "Offline", false, false);
        lead("2002", "Manual", true, false);
        Lead invalid = lead("2003", "Invalid", false, false);
        // The invalid flag set after the insert is stored only by this update.
        invalid.isInvalid = true;
        leadDB.update(invalid);

        // Offline lists only 2001, the one lead that is neither online, manual nor invalid.
        List<Lead> offline = leadDB.findOffline();
        assertEquals(1, offline.size());
        assertEquals("2001", offline.get(0).badge);
        assertEquals(1, leadDB.findManual("").size());
        // Scanned leads leave out both the manual lead and the invalid one.
        assertEquals(1, leadDB.findScanned("").size());

        Lead probe = new Lead();
        probe.username = "sam@example.com";
        probe.licenseKey = "LIC-1";
        probe.badge = "2001";
        // A duplicate is looked up by user, license and badge, and the stored lead is returned.
        assertEquals("Offline", leadDB.findDuplicate(probe).firstName);
        probe.badge = "2003";
        // For the invalid badge, the lookup returns a lead with no first name rather than null.
        assertNull(leadDB.findDuplicate(probe).firstName);
    }
}
