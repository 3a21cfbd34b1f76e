/*
 * Drives the app's sign-up, login, logout, unlock, licence-activation, licence-list and settings
 * flows end to end under Robolectric, with its network calls answered by the backend. Each test
 * sets up state through the shared prefs and the licence store, launches an activity, and types
 * and clicks in its views. It then follows the activity that starts next with next(). Where an
 * answer arrives asynchronously, it waits until the expected text is on screen. Each test makes
 * its own account name, so accounts on the backend are not shared between tests.
 */
package com.mireto.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import com.mireto.activity.AppTest;
import com.mireto.activity.R;
import com.mireto.activity.db.LicenseDB_;
import com.mireto.activity.util.CPref_;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account and licence jobs, from the app's start, against the replacement server.
 */
public class AccountJobsTest extends AppTest {

    /**
     * Prefs of the running application: written to skip steps such as login or licence locking,
     * and read to check what register, login and logout leave behind.
     */
    CPref_ pref;
    String user;

    @Before
    public void setUp() {
        pref = new CPref_(RuntimeEnvironment.getApplication());
        // Eight characters of a random UUID give each test a new account name, so one test's
        // registration does not make another's name taken.
        user = "rep-" + UUID.randomUUID().toString().substring(0, 8) + "@northwind.example";
    }

    /**
     * Writes straight into the field; the cast fails if the id does not belong to an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the activity it clicked in, so a call can be wrapped in next(...) to follow whatever
     * the click started.
     */
    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /**
     * Presses the positive button of the dialog showing this text; the cast assumes that dialog is
     * a MaterialDialog.
     */
    static void positive(String text) {
        ((com.afollestad.materialdialogs.MaterialDialog) dialogWith(text))
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
    }

    /**
     * Polls the decor view until some view shows the text; used where the result comes back from
     * the backend asynchronously, as with error messages and snackbars.
     */
    static void waitFor(Activity activity, String text) {
        await(() -> shows(activity.getWindow().getDecorView(), text));
    }

    Activity register(String name) {
        return register(name, "s3cret");
    }

    /**
     * Taps Register on the first launched screen, follows to the form, fills it and taps Create.
     * The password is always s3cret, so any other confirmation must be refused. Returns the form
     * activity, not what its button starts.
     */
    Activity register(String name, String confirmation) {
        Activity register = click(launch(), R.id.register_btn);
        register = next(register);
        type(register, R.id.first_name_ed, "Sam");
        type(register, R.id.last_name_ed, "Rep");
        type(register, R.id.phone_ed, "5550100200");
        type(register, R.id.email_ed, name);
        type(register, R.id.password_ed, "s3cret");
        type(register, R.id.confirm_password_ed, confirmation);
        return click(register, R.id.create_account_btn);
    }

    @Test
    public void splashRoutesByLoginAndLicences() {
        // Each launch routes again from empty prefs upward. With no login it opens Login. Logged
        // in with no licence, it opens ScanLicense. With a stored licence it opens Licenses to
        // pick one. With a locked licence and the instructions turned off, it opens Home.
        assertTrue(launch() instanceof Login_);
        pref.edit().isLoggedIn().put(true).email().put(user).apply();
        assertTrue(launch() instanceof ScanLicense_);
        storeLicence(user, "EXPO26-BOOTH-7", 86400000L);
        assertTrue(launch() instanceof Licenses_);
        pref.edit().lockedLicense().put("EXPO26-BOOTH-7").isShowInstructions().put(false).apply();
        assertTrue(launch() instanceof Home_);
    }

    @Test
    public void registerOpensScanLicenseAndAConfirmationInAnotherCaseOrATakenNameIsRefused() {
        // The confirmation differs only in case, S3cret against s3cret, and must be refused
        // without logging in.
        Activity mistyped = register(user, "S3cret");
        waitFor(mistyped, mistyped.getString(R.string.password_donot_mathch));
        assertFalse(pref.isLoggedIn().get());

        Activity scanLicense = next(register(user));
        assertTrue(scanLicense instanceof ScanLicense_);
        assertTrue(pref.isLoggedIn().get());
        // The session id kept after registering is 32 characters long, and the email pref holds
        // the registered name.
        assertEquals(32, pref.unqieID().get().length());
        assertEquals(user, pref.email().get());

        // Clearing prefs logs out locally while the account stays registered on the backend, so
        // registering the same name again must report it as in use.
        pref.edit().clear().apply();
        Activity again = register(user);
        waitFor(again, again.getString(R.string.user_name_in_use));
    }

    /**
     * With empty prefs the first launched screen is Login; types this test's user and the given
     * password, and taps Login.
     */
    Activity login(String password) {
        Activity login = launch();
        type(login, R.id.email_ed, user);
        type(login, R.id.password_ed, password);
        return click(login, R.id.login_btn);
    }

    @Test
    public void loginChecksThePasswordAndForgotPasswordMailsIt() throws Exception {
        // Registers, then clears prefs, leaving a logged-out device with the account in place.
        next(register(user));
        pref.edit().clear().apply();
        waitFor(login("wrong"), "Invalid email or password.");
        assertTrue(next(login("s3cret")) instanceof ScanLicense_);

        pref.edit().clear().apply();
        Activity login = launch();
        type(login, R.id.email_ed, user);
        click(login, R.id.forgot_password_tw);
        waitFor(login, "Your password was sent");
        // The backend writes outgoing mail to a file per user, and the forgot-password mail must
        // carry the plain password.
        assertTrue(FileUtils.readFileToString(mailbox(), StandardCharsets.UTF_8).contains("Password: s3cret"));
        // A name no account has must be refused with the no-account message.
        type(login, R.id.email_ed, "nobody-" + user);
        click(login, R.id.forgot_password_tw);
        waitFor(login, login.getString(R.string.no_account_with_email));
    }

    File mailbox() {
        // Mail for a user lands in mail/<user>.txt under the directory named by the backend.state
        // system property.
        return new File(System.getProperty("backend.state"), "mail/" + user + ".txt");
    }

    /**
     * After logout the next activity is Login, and the login flag, session id and locked licence
     * are all back to empty.
     */
    void assertLoggedOut(Activity from) {
        assertTrue(next(from) instanceof Login_);
        assertFalse(pref.isLoggedIn().get());
        assertEquals("", pref.unqieID().get());
        assertEquals("", pref.lockedLicense().get());
    }

    @Test
    public void logoutFromScanLicenseLicensesAndSettingsClearsThePrefsAndOpensLogin() {
        Activity scanLicense = next(register(user));
        // Logout is tried from each of three screens in turn; before each, the test logs in again
        // and rebuilds the state that screen needs.
        shadowOf(scanLicense).clickMenuItem(R.id.action_logout);
        assertLoggedOut(scanLicense);

        next(login("s3cret"));
        storeLicence(user, "EXPO26-BOOTH-7", 86400000L);
        Activity licenses = launch();
        shadowOf(licenses).clickMenuItem(R.id.action_logout);
        assertLoggedOut(licenses);

        next(login("s3cret"));
        pref.edit().lockedLicense().put("EXPO26-BOOTH-7").isShowInstructions().put(false).apply();
        Home_ home = (Home_) launch();
        // On Home the logout button in the settings view first asks for confirmation, hence the
        // positive press.
        home.settingsView.findViewById(R.id.logout_btn).performClick();
        positive(home.getString(R.string.logout_confirmation));
        assertLoggedOut(home);
    }

    @Test
    public void pushUnlockRequestIsSent() {
        next(register(user));
        // The unlock screen is started directly with the name and password extras it reads.
        Activity unlock = start(new Intent(RuntimeEnvironment.getApplication(), UnlockAccountActivity_.class)
                .putExtra("uname", user).putExtra("pass", "s3cret"));
        click(unlock, R.id.layPushNotification);
        positive(unlock.getString(R.string.unlock_notification_sent_msg));
        // Once the notification is sent and its message acknowledged, the activity finishes.
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void faqAndPurchasePagesOpenInTheBrowserWithTheirUrl() {
        storeLicence(user, "EXPO26-BOOTH-7", 86400000L);
        // The account row supplies show code EXPO26 and server id 507, which the two browser URLs
        // below carry as query parameters.
        pref.edit().isLoggedIn().put(true).email().put(user).lockedLicense().put("EXPO26-BOOTH-7").isShowInstructions().put(false).apply();
        com.mireto.activity.model.AccountInfo info = new com.mireto.activity.model.AccountInfo();
        info.username = user;
        info.licenseKey = "EXPO26-BOOTH-7";
        info.showCode = "EXPO26";
        info.serverID = 507;
        info.email = user;
        com.mireto.activity.db.AccountDB_.getInstance_(RuntimeEnvironment.getApplication()).insert(info);
        Home_ home = (Home_) launch();
        home.settingsView.findViewById(R.id.instructions_tw).performClick();
        Browser_ faq = (Browser_) next(home);
        assertEquals("https://faq.example/fe2/faq.php?appid=xc&showcode=EXPO26", faq.url);
        home.settingsView.findViewById(R.id.additional_license).performClick();
        Browser_ purchase = (Browser_) next(home);
        // Only the start of the purchase URL is checked, up to the show code and server id.
        assertTrue(purchase.url.startsWith("https://registration.example/connect/v4_5_3/purchase.php?ShowCode=EXPO26&ServerID=507"));
    }

    @Test
    public void lockedAccountIsUnlockedByTheEmailedCode() throws Exception {
        next(register(user));
        pref.edit().clear().apply();
        // The account is still held by the device that registered it: log in there first.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "first-device");
        assertTrue(next(login("s3cret")) instanceof ScanLicense_);
        pref.edit().clear().apply();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");

        Activity unlock = next(login("s3cret"));
        assertTrue(unlock instanceof UnlockAccountActivity_);
        // The name for the new device is typed, and submitting leads to the emailed-code screen.
        type(unlock, R.id.edtName, "Sam on the second tablet");
        Activity byEmail = next(click(unlock, R.id.btnSubmit));
        assertTrue(byEmail instanceof UnlockByEmailActivity_);

        // The unlock code is read out of the mailed text as the digits after "Code: "; find()
        // fails if the mail carries no code.
        Matcher code = Pattern.compile("Code: (\\d+)").matcher(FileUtils.readFileToString(mailbox(), StandardCharsets.UTF_8));
        assertTrue(code.find());
        type(byEmail, R.id.edtRequestCode, code.group(1));
        click(byEmail, R.id.btnSubmit);
        // Confirming the deactivation message leads back to Login, and the second device's login
        // then reaches ScanLicense.
        positive(byEmail.getString(R.string.deactivate_message));
        assertTrue(next(byEmail) instanceof Login_);
        assertTrue(next(login("s3cret")) instanceof ScanLicense_);
    }

    @Test
    public void licenceActivationIsRefusedTypedOrScannedAndADeniedCameraIsNotAskedAgain() {
        Activity scanLicense = next(register(user));
        click(scanLicense, R.id.scan_btn);
        // Scan is tapped without the camera permission, and the request is answered as denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(scanLicense).getLastRequestedPermission();
        scanLicense.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object is still the last one, so answering the denial made no new
        // request.
        assertSame(asked, shadowOf(scanLicense).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity scanner = next(click(scanLicense, R.id.scan_btn));
        ((eu.livotov.labs.android.camview.ScannerLiveView) scanner.findViewById(R.id.camview)).scan("EXPO26-BOOTH-7");
        assertTrue(scanner.isFinishing());
        shadowOf(scanLicense).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        String refusal = scanLicense.getString(R.string.invalid_license);
        waitFor(scanLicense, refusal);

        // The same key typed into a fresh ScanLicense is refused too, and neither attempt stores a
        // licence row.
        Activity typed = start(new Intent(scanLicense, ScanLicense_.class));
        type(typed, R.id.license_ed, "EXPO26-BOOTH-7");
        click(typed, R.id.submit_btn);
        waitFor(typed, refusal);
        assertEquals(0, LicenseDB_.getInstance_(RuntimeEnvironment.getApplication()).getCount());
    }

    @Test
    public void licenceTabsListStoredLicencesAndTheLockIsRefused() {
        next(register(user));
        // One licence still valid for a day ahead, 86400000 ms, and one that ended three days ago.
        // The active tab lists the first and the past tab the second.
        storeLicence(user, "EXPO26-BOOTH-7", 86400000L);
        storeLicence(user, "OLDSHOW-1", -3 * 86400000L);
        Activity licenses = launch();
        androidx.recyclerview.widget.RecyclerView list = licenses.findViewById(R.id.licenses);
        assertEquals(1, list.getAdapter().getItemCount());
        click(licenses, R.id.past_show_tw);
        assertEquals(1, list.getAdapter().getItemCount());
        click(licenses, R.id.active_show_tw);
        // The list is measured and laid out by hand at 480 by 800 so it creates its rows; without
        // this, getChildAt(0) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        click(licenses, R.id.next_btn);
        // Locking the selected licence is refused, and lockedLicense stays empty.
        waitFor(licenses, "Not able to lock license");
        assertEquals("", pref.lockedLicense().get());
        assertTrue(next(click(licenses, R.id.add_license_btn)) instanceof ScanLicense_);

        // The same refusal is checked with Licenses opened from Home's settings view.
        pref.edit().lockedLicense().put("EXPO26-BOOTH-7").isShowInstructions().put(false).apply();
        Home_ home = (Home_) launch();
        home.settingsView.findViewById(R.id.licenses_tw).performClick();
        Activity fromSettings = next(home);
        click(fromSettings, R.id.next_btn);
        waitFor(fromSettings, "Not able to lock license");
    }

    @Test
    public void slideShowEndsOnHome() {
        storeLicence(user, "EXPO26-BOOTH-7", 86400000L);
        pref.edit().isLoggedIn().put(true).email().put(user).lockedLicense().put("EXPO26-BOOTH-7").apply();
        // The slide show is started directly; Skip must open Home and finish the slide activity.
        Activity slides = start(new Intent(RuntimeEnvironment.getApplication(), AppInstructions_.class));
        assertTrue(next(click(slides, R.id.skipMenu)) instanceof Home_);
        assertTrue(slides.isFinishing());
    }
}
