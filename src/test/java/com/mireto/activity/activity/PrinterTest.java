/*
 * Tests the printer settings screen: printing leads, the enable, auto print and QR code boxes, and
 * choosing a printer on the find screen. Before each test the zebra.printer.dir system property is
 * set to a temporary folder from the rule. The zebra.printers property supplies the devices the
 * find screen lists. print measures the file that BluetoothConnection.output returns for the
 * stored printer address, before and after an action, so assertions see only that action's labels.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.zebra.sdk.comm.BluetoothConnection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class PrinterTest extends OnHome {

    @Rule
    public TemporaryFolder printers = new TemporaryFolder();

    @Before
    public void printerFolder() {
        // Runs before every test, so each test gets a fresh folder, which the rule deletes
        // afterwards.
        System.setProperty("zebra.printer.dir", printers.getRoot().getPath());
    }

    Activity printerSetting() {
        Home_ home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        click(home, R.id.printer_setting);
        return next(home);
    }

    /** Prints as the action asks and returns the names on the labels that reach the printer. */
    String print(Runnable action) throws Exception {
        // The printer address must be stored in prefs before this call, because it picks the file.
        File printer = BluetoothConnection.output(pref().printerMAC().get());
        long before = printer.length();
        action.run();
        idle();
        // Waits until the file grows, then sleeps so the rest of the labels can land before
        // reading.
        await(() -> printer.length() > before);
        Thread.sleep(100);
        // Keeps only the characters written after the action began.
        String labels = new String(Files.readAllBytes(printer.toPath())).substring((int) before);
        // Each line holding "First Name:" becomes the word after it, and every other line is
        // dropped. Labels for Alan, Grace and Ada therefore read "AlanGraceAda".
        return labels.replaceAll("(?s)[^\\n]*First Name: +(\\w+)|[^\\n]*\\n", "$1");
    }

    @Test
    public void allLeadsALeadNumberAndARangeArePrinted() throws Exception {
        long now = System.currentTimeMillis();
        lead("100234", "Ada", 4, now - 3000);
        lead("100235", "Grace", 5, now - 2000);
        lead("100236", "Alan", 3, now - 1000);
        // Printing needs the printer enabled and an address; the leads are stored oldest first.
        pref().edit().isPrinterEnabled().put(true).printerMAC().put("AC:3F:A4:00:00:03").apply();
        Activity setting = printerSetting();
        // Print all puts the newest lead first.
        assertEquals("AlanGraceAda", print(() -> setting.findViewById(R.id.print_all_tw).performClick()));
        // The test expects Grace for the range "2", and Alan then Grace for "2-5".
        assertEquals("Grace", print(() -> range(setting, "2")));
        assertEquals("AlanGrace", print(() -> range(setting, "2-5")));
    }

    /**
     * Types the whole range text into the dialog's start field and confirms it.
     */
    void range(Activity setting, String range) {
        click(setting, R.id.print_range_tw);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.start_ed)).setText(range);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void settingsBoxesWriteTheirPrefsAndFindPrinterSelectsTheOnePicked() {
        Activity setting = printerSetting();
        assertTrue(setting instanceof PrinterSetting_);
        click(setting, R.id.enable_printer_chk);
        click(setting, R.id.auto_print_chk);
        click(setting, R.id.print_qrcode_chk);
        // One click on each box leaves all three prefs true.
        assertTrue(pref().isPrinterEnabled().get() && pref().isAutoPrint().get() && pref().isPrintQRCode().get());

        System.setProperty("zebra.printers", "AC:3F:A4:00:00:01=Booth printer,AC:3F:A4:00:00:02=Back office");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With Bluetooth off, the search button only shows the enable message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        click(setting, R.id.sync_btn);
        assertEquals(setting.getString(R.string.msg_enable_bluetooth), snack(setting));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(setting, R.id.sync_btn);
        Activity find = next(setting);
        click(find, R.id.select_btn);
        // Selecting before any printer is picked shows a hint, and the screen stays open.
        assertEquals(find.getString(R.string.select_bluetooth_device), snack(find));
        // A fix from the GPS, as a phone's would come, starts the search.
        shadowOf(location).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        ListView list = find.findViewById(R.id.printer_list);
        await(() -> list.getAdapter().getCount() == 2);
        // Picks the second listed device, Back office, whose address becomes the stored printer.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(find, R.id.select_btn);
        // The find screen finishes after it saves the choice.
        await(find::isFinishing);
        assertEquals("AC:3F:A4:00:00:02", pref().printerMAC().get());
    }
}
