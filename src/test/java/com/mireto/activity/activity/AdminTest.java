/*
 * Covers the admin screen reached from Home's drawer. It checks the two ways in, exporting leads
 * and logs as CSV, and mailing the logs and the database. It also checks the reset buttons, forced
 * sync with and without a network, and the list of invalid leads. Leads are stored straight into
 * the lead table, the screen is opened with a typed password, and shared files are read back from
 * the chooser intent the activity starts.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.db.DBHelper;
import com.mireto.activity.db.LeadDB_;
import com.mireto.activity.db.LiteratureDB_;
import com.mireto.activity.db.QualifierDB_;
import com.mireto.activity.model.Lead;
import com.mireto.activity.util.Constant;
import com.mireto.activity.util.LogWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

public class AdminTest extends OnHome {

    @Before
    public void oneStorage() {
        // Runs before every test, because each one shares files through FileProvider from
        // Constant's folders.
        oneStorageForTheProcess();
    }

    /**
     * Starts on Home, chooses the typed-password way, and enters the accepted password; the next
     * started activity must be Admin_.
     */
    Admin_ admin() {
        Home_ home = home();
        adminWay(home, 0);
        typePassword("<ADMIN_PASSWORD>");
        return (Admin_) next(home);
    }

    /** The files the chooser the activity started last shares. */
    static List<Uri> shared(Activity activity) {
        // Waits until the activity has started something, then takes it. The chooser wraps the
        // ACTION_SEND_MULTIPLE intent as EXTRA_INTENT, and the files are that intent's
        // EXTRA_STREAM. getNextStartedActivity consumes the intent, so each call reads the next
        // share.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void exportWritesLeadsAndLogsAsCsvAndLogsAndDatabaseAreMailed() throws Exception {
        // Two leads a second apart and one log line; the export must share two files, the leads
        // CSV first and the logs file second.
        lead("100234", "Ada", 4, System.currentTimeMillis() - 1000);
        lead("100235", "Grace", 5, System.currentTimeMillis());
        LogWriter.log("Badge input: 100235 Hop");
        Admin_ admin = admin();
        click(admin, R.id.export_local_database);
        List<Uri> csv = shared(admin);
        assertEquals(2, csv.size());
        File leads = new File(Constant.EXPORT_DIR, csv.get(0).getLastPathSegment());
        List<String> lines = Files.readAllLines(leads.toPath());
        // A header line plus one line per lead makes three lines.
        assertEquals(3, lines.size());
        for (String line : lines) {
            // A limit of -1 keeps trailing empty fields, so "a,b,," splits into 4 fields, not 2.
            // Every row must have as many fields as the header.
            assertEquals(lines.get(0).split(",", -1).length, line.split(",", -1).length);
        }
        // The first data row begins with the row number 1, the show code and the licence key.
        assertTrue(lines.get(1).startsWith("1,EXPO26," + KEY + ","));
        assertTrue(csv.get(1).getLastPathSegment().startsWith("logs-"));

        click(admin, R.id.email_logs);
        assertTrue(shared(admin).get(0).getLastPathSegment().startsWith("log-"));
        click(admin, R.id.send_local_database);
        assertEquals(DBHelper.DATABASE_NAME, shared(admin).get(0).getLastPathSegment());
    }

    @Test
    public void exportKeepsACommaOrALineBreakInsideItsField() throws Exception {
        // A comma in company and a line break in notes; each field must be quoted so neither
        // splits the row.
        Lead lead = lead("100234", "Ada", 4, System.currentTimeMillis());
        lead.company = "Engines, Ltd";
        lead.notes = "Call back\nTuesday";
        LeadDB_.getInstance_(RuntimeEnvironment.getApplication()).update(lead);
        Admin_ admin = admin();
        click(admin, R.id.export_local_database);
        File leads = new File(Constant.EXPORT_DIR, shared(admin).get(0).getLastPathSegment());
        // Splits once on the platform line separator to drop the header, leaving the one data row,
        // whose quoted notes field itself holds a newline.
        String row = new String(Files.readAllBytes(leads.toPath())).split(System.lineSeparator(), 2)[1];
        assertTrue(row.contains(",\"Engines, Ltd\","));
        // The row must end with the quoted notes, the rating 4 and a line separator.
        assertTrue(row.endsWith(",\"Call back\nTuesday\",4" + System.lineSeparator()));
    }

    /** Opens the drawer's Admin item and picks the way in: 0 typed password, 1 scanned code. */
    static void adminWay(Home_ home, int way) {
        // The settings menu item opens the drawer, and Admin shows a list dialog of ways in; the
        // positive button confirms the index set here.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, R.id.admin);
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        options.setSelectedIndex(way);
        options.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static void typePassword(String password) {
        // Types into the password field of the latest dialog and confirms it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.password_ed)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void theNamedPasswordOrTheScannedCodeOpensAdmin() {
        Home_ home = home();
        adminWay(home, 0);
        // A wrong password leaves the dialog open with the password_msg error on its field and
        // starts nothing.
        typePassword("admin");
        EditText field = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.password_ed);
        assertEquals(home.getString(R.string.password_msg), field.getError().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        typePassword("<ADMIN_PASSWORD>");
        assertTrue(next(home) instanceof Admin_);

        // With the camera granted, way 1 starts Scanner_, whose RESULT extra is the scanned code.
        // 1234 gives an Invalid password snackbar and starts nothing; the second scanned code
        // opens Admin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        adminWay(home, 1);
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(Scanner_.class.getName(), scan.getComponent().getClassName());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "1234"));
        assertEquals("Invalid password", snack(home));
        assertNull(shadowOf(home).getNextStartedActivity());
        adminWay(home, 1);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "3419!"));
        assertTrue(next(home) instanceof Admin_);
    }

    @Test
    public void resetsDownloadAgainAndForceSyncUploadsTheResetScans() {
        // signIn stores a session id, so the resets and the sync can reach the backend.
        signIn();
        lead("100234", "Ada", 4, System.currentTimeMillis());
        lead("100235", "Grace", 5, System.currentTimeMillis());
        Admin_ admin = admin();
        click(admin, R.id.reset_qualifiers);
        await(() -> admin.getString(R.string.qualifiers_survey_reset_complete).equals(snack(admin)));
        // Each reset downloads again: three qualifiers for the licence and three literature items.
        assertEquals(3, QualifierDB_.getInstance_(admin).find(KEY).size());
        click(admin, R.id.reset_literatures);
        await(() -> admin.getString(R.string.literature_reset_complete).equals(snack(admin)));
        assertEquals(3, LiteratureDB_.getInstance_(admin).find().size());

        TextView uploaded = admin.findViewById(R.id.uploaded_tw);
        // Both stored leads count as uploaded until Reset scan offline marks them offline. Force
        // sync then uploads them again and the count returns to 2.
        assertEquals("2", uploaded.getText().toString());
        click(admin, R.id.reset_scan_offline);
        assertEquals("0", uploaded.getText().toString());
        assertEquals(2, LeadDB_.getInstance_(admin).getOfflineCount());
        click(admin, R.id.force_sync);
        await(() -> "2".equals(uploaded.getText().toString()));
        assertEquals(admin.getString(R.string.sync_completed), snack(admin));
    }

    @Test
    public void forceSyncWithoutANetworkSaysInternetIsRequired() throws Exception {
        // Two leads kept offline: one as scanned, one with the server's key and details.
        Lead scanned = lead("100234", "Ada", 4, System.currentTimeMillis());
        Lead detailed = lead("100235", "Grace", 5, System.currentTimeMillis());
        detailed.scanKey = "1001";
        detailed.city = "Arlington";
        // Both leads are marked not online and written back, so both are waiting to sync.
        for (Lead offline : new Lead[]{scanned, detailed}) {
            offline.isOnline = false;
            LeadDB_.getInstance_(RuntimeEnvironment.getApplication()).update(offline);
        }
        Admin_ admin = admin();
        // No network: every connection is refused, at a port nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            click(admin, R.id.force_sync);
            // Waits for any snackbar. The finally block restores the default selector even if the
            // wait fails, so later tests keep their network.
            await(() -> snack(admin) != null);
        } finally {
            ProxySelector.setDefault(network);
        }
        assertEquals(admin.getString(R.string.internet_requited_to_sync), snack(admin));
        // Both leads are still offline after the refused sync.
        assertEquals(2, LeadDB_.getInstance_(admin).getOfflineCount());
    }

    @Test
    public void anInvalidLeadIsListedAndDeleted() {
        lead("100234", "Ada", 4, System.currentTimeMillis());
        // Rating 0 and isInvalid set make this the only lead on the invalid list.
        Lead invalid = lead("999999", "Nobody", 0, System.currentTimeMillis());
        invalid.isInvalid = true;
        LeadDB_.getInstance_(RuntimeEnvironment.getApplication()).update(invalid);
        Admin_ admin = admin();
        click(admin, R.id.invalid_leads);
        Activity invalids = next(admin);
        RecyclerView list = invalids.findViewById(R.id.leads);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row asks for confirmation. After the positive press the list is empty, the
        // row is gone from the table, and the other lead is still listed as scanned.
        list.getChildAt(0).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Its white text and buttons are drawn on the app's default dialog theme, a dark one.
        assertEquals(Theme.DARK, ReflectionHelpers.getField(confirm.getBuilder(), "theme"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(LeadDB_.getInstance_(admin).fromId(invalid.id));
        assertEquals(1, LeadDB_.getInstance_(admin).findScanned("").size());
    }
}
