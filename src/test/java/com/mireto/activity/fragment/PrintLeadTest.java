/*
 * Checks printing from a lead's detail on Home. It covers how the app asks for Bluetooth again
 * after a denial, and the label it writes for a printer MAC, with and without the QR block. The
 * label is checked both from the print button and from auto print after a keypad entry. Each test
 * seeds one lead with lead(), opens it from the first row of the Leads tab, and reads the label
 * from the file BluetoothConnection.output returns for the MAC, under a temporary folder set as
 * zebra.printer.dir.
 */
package com.mireto.activity.fragment;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mireto.activity.OnHome;
import com.mireto.activity.R;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.widgets.BadgeView;
import com.zebra.sdk.comm.BluetoothConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class PrintLeadTest extends OnHome {

    /**
     * A new folder for each test, so the printer output file starts empty.
     */
    @Rule
    public TemporaryFolder printers = new TemporaryFolder();

    /** Opens the detail of a stored lead from the Leads tab. */
    Home_ leadDetail() {
        lead("100234", "Ada", 4, System.currentTimeMillis());
        Home_ home = home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(0).select();
        idle();
        RecyclerView leads = home.findViewById(R.id.leads);
        leads.getChildAt(0).performClick();
        idle();
        return home;
    }

    /** A denial is asked again while Android would still show the request, and not once it is final. */
    @Test
    public void deniedBluetoothIsAskedAgainOnlyWhileAndroidWouldAsk() {
        Home_ home = leadDetail();
        click(home, R.id.print_tw);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // While the rationale would still show, a denial leads to a new request, so the last
        // request object changes. Once the flag is false the denial is final and the same request
        // stays last.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, false);
        asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void leadDetailAndAutoPrintSendTheLabelWithTheQrBlockAsSet() throws Exception {
        System.setProperty("zebra.printer.dir", printers.getRoot().getPath());
        String mac = "AC:3F:A4:10:20:30";
        pref().edit().isPrinterEnabled().put(true).isPrintQRCode().put(true).printerMAC().put(mac).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        Home_ home = leadDetail();
        click(home, R.id.print_tw);
        // The label is written to a file per MAC, and the test waits until that file is not empty
        // before reading it.
        File printed = BluetoothConnection.output(mac);
        await(() -> printed.length() > 0);
        String label = new String(Files.readAllBytes(printed.toPath()));
        assertTrue(label.startsWith("! 0 200 200 500 1\r\nB QR 10 100 M 2 U 10\r\nMA,100234$EXPO26$Ada$Lovelace$Analytical Engines\r\n"));
        assertTrue(label.contains("Badge:        100234\r\nFirst Name:   Ada\r\n"));

        // A keypad scan with auto print on and the QR code off prints the plain label.
        pref().edit().isPrintQRCode().put(false).isAutoPrint().put(true).apply();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        // The keys enter badge 100235 on tab 1. Done then scans it with auto print on.
        for (int key : new int[]{R.id.one_btn, R.id.zero_btn, R.id.zero_btn, R.id.two_btn, R.id.three_btn, R.id.five_btn}) {
            click(home, key);
        }
        ((BadgeView) home.findViewById(R.id.badgeView)).setText("Hop");
        click(home, R.id.done_btn);
        await(() -> printed.length() > label.length());
        // The second label is appended to the same file, so it is read from the first label's
        // length on. With the QR code off, it starts at "Entered:" with no QR block.
        String next = new String(Files.readAllBytes(printed.toPath())).substring(label.length());
        assertTrue(next.startsWith("Entered:"));
        assertTrue(next.contains("Badge:        100235\r\n"));
    }
}
