/*
 * Robolectric tests that drive the beacon SDK's receivers, services, timers and database against
 * the backend. Before each test, freshSdk nulls the SDK's static singletons by reflection, resets
 * its shared static flags and visitor map, grants location and Bluetooth permissions and picks a
 * random device id. Most tests then call configure, which writes the activation preferences, sends
 * a Sync to ActionBroadCastReceiver and advances the main looper until a "stop" alarm is
 * scheduled. Results are read from preferences, alarms found by their status extra, recorded
 * service starts, and the backend's JSON-lines files filtered by a marker. Timing rests on run,
 * which advances the looper clock in 100 ms steps between checks.
 */
package com.solvovo.eventanalytics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.estimote.sdk.Beacon;
import com.mireto.activity.OnHome;
import com.mireto.activity.activity.Home_;
import com.mireto.activity.processor.AccountProcessor;
import com.mireto.activity.processor.AccountProcessor_;
import com.solvovo.eventanalytics.sdk.BusinessLogic.VisitBean;
import com.solvovo.eventanalytics.sdk.core.ActivationInfoScheduler;
import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventServiceManager;
import com.solvovo.eventanalytics.sdk.core.EventSource;
import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventAnalyticsClientDB;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.modal.BlueToothCheckTimer;
import com.solvovo.eventanalytics.sdk.service.ActionBroadCastReceiver;
import com.solvovo.eventanalytics.sdk.service.BluetoothReminderAlertService;
import com.solvovo.eventanalytics.sdk.service.ConnectionServiceRecevier;
import com.solvovo.eventanalytics.sdk.service.EventNotifierService;
import com.solvovo.eventanalytics.sdk.service.Events;
import com.solvovo.eventanalytics.sdk.service.UploadBeaconsDataTimer;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.Utils;
import com.solvovo.eventanalytics.sdk.view.BleAlertLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The beacon SDK's jobs against the replacement backend (stubs/server). It refuses the activation,
 * so the jobs behind it start from the preferences an activation leaves.
 */
public class BeaconSdkTest extends OnHome {

    /**
     * The application under Robolectric, used as the context for every SDK call.
     */
    Application app;
    /**
     * A random device id, so received can pick out this test's uploads from lines left by other
     * tests.
     */
    String device;

    @Before
    public void freshSdk() throws Exception {
        // The SDK's singletons outlive a test; each test starts with new ones.
        for (String name : new String[] {"database.EventAnalyticsClientDB.instance", "core.EventScheduler.instance",
                "core.EventServiceManager.instance", "core.ActivationInfoScheduler.instance",
                "service.AlarmServiceBinder.alarmServiceBinder", "service.UploadBeaconsDataTimer.instance",
                "service.ErrorLogScheduler.instance", "BusinessLogic.SendToServerThread.instance",
                "BusinessLogic.ConsumerThread.consThread"}) {
            // The path is split at its last dot: "core.EventScheduler.instance" gives the class
            // com.solvovo.eventanalytics.sdk.core.EventScheduler and the field instance.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.solvovo.eventanalytics.sdk." + name.substring(0, dot))
                    .getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            // A null target sets the static field.
            field.set(null, null);
        }
        // A chained assignment sets both connection flags to 0.
        Constants.httpConnection_FLAG = Constants.httpConnection_FLAG_Eventinfo = 0;
        // The visitor map is static, so entries from an earlier test would otherwise remain.
        Constants.currentVisitors.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // The SDK checks for Bluetooth LE, which Robolectric reports as absent unless set.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = "device-" + UUID.randomUUID();
    }

    /**
     * Moves the main looper's clock on a tenth of a second at a time until done holds.
     */
    static void run(BooleanSupplier done) {
        // Each poll first advances the main looper 100 ms, so handlers and timers posted there get
        // to run before done is checked.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * The preferences an activation leaves, then the periodic re-sync, which fetches the event info
     * and schedules the event's window.
     */
    void configure() {
        // Activation code NW-507 and event 26 are the values the later assertions check.
        sync("NW-507", "26");
        // A scheduled stop alarm is the sign that the sync has finished.
        run(() -> alarm("stop") != null);
    }

    void sync(String activationCode, String eventId) {
        EventPreferenceData.setKeyStringValue("activationCode", activationCode, app);
        EventPreferenceData.setKeyStringValue("repName", "rep@northwind.example", app);
        EventPreferenceData.setKeyStringValue("EventID", eventId, app);
        EventPreferenceData.setKeyStringValue("DeviceUniqueId", device, app);
        // SyncFlag must be true for the sync to run; anEndedEventStopsTheSdk waits for it to turn
        // false.
        EventPreferenceData.setKeyBooleanValue("SyncFlag", true, app);
        // The receiver is called directly with the status extra an alarm would carry.
        new ActionBroadCastReceiver().onReceive(app, new Intent().putExtra("status", "Sync"));
    }

    Intent alarm(String status) {
        // Only the status extra of each alarm's saved intent is compared; the first match is
        // returned, and null if none matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (status.equals(intent.getStringExtra("status"))) {
                return intent;
            }
        }
        return null;
    }

    static List<String> received(String kind, String marker) throws Exception {
        // The backend writes one JSON object per line to kind.jsonl in the folder named by the
        // backend.state system property; lines without the marker are removed.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("backend.state"), kind + ".jsonl"));
        lines.removeIf(line -> !line.contains(marker));
        return lines;
    }

    @Test
    public void activationIsRefused() {
        // init answers Success at once; the refusal shows up only later, as status 0 on the
        // activation source.
        assertEquals("Success", EventServiceManager.getInstance().init("NW-507", "rep@northwind.example", app));
        run(() -> ActivationInfoScheduler.getInstance().activationSource != null);
        assertEquals(0, ActivationInfoScheduler.getInstance().activationSource.geStatuse());
        assertNull(EventPreferenceData.getActivationCode(app));
        // A refused activation stores neither the activation code nor the secret key for event 26.
        assertNull(EventPreferenceData.getAppSecretKey("AppSecretKey(26)", app));
    }

    /** The account info of a licence with a beacon, as Home finds it after a login. */
    void beaconAccount() {
        signIn();
        // Replaces the licence signIn stored with KEY, whose account has a beacon.
        pref().edit().email().put(user).lockedLicense().put(KEY).apply();
        boolean[] saved = {false};
        AccountProcessor_.getInstance_(app).download(new AccountProcessor.OnAccountInfoListener() {
            public void onComplete() { saved[0] = true; }
            public void onError(String message) { }
        });
        await(() -> saved[0]);
        // Granted after the download, before Home is started.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
    }

    @Test
    public void homeStartsTheSdkOnALocationFixForAnAccountWithABeacon() {
        beaconAccount();
        LocationManager location = app.getSystemService(LocationManager.class);
        home();
        // Starting Home does not start the SDK; only a location fix does, as the next lines show.
        assertFalse(pref().isBLEInit().get());
        shadowOf(location).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idle();
        assertTrue(pref().isBLEInit().get());
        // The account's activation code is stored as activationCodeTemp.
        assertEquals("NW-507", EventPreferenceData.getKeyStringValue("activationCodeTemp", app));
        run(() -> ActivationInfoScheduler.getInstance().activationSource != null);
        assertEquals(0, ActivationInfoScheduler.getInstance().activationSource.geStatuse());
    }

    @Test
    public void homeEndsItsLocationUpdatesWhenDestroyed() {
        beaconAccount();
        LocationManager location = app.getSystemService(LocationManager.class);
        home();
        // The listener count before the second Home, so the check does not depend on the first
        // one.
        int others = shadowOf(location).getLocationUpdateListeners().size();
        ActivityController<Home_> home = Robolectric.buildActivity(Home_.class).setup();
        idle();
        assertTrue(shadowOf(location).getLocationUpdateListeners().size() > others);
        home.pause().stop().destroy();
        // Destroying that Home brings the count back to where it was.
        assertEquals(others, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void eventConfigurationIsStoredAndItsWindowScheduled() {
        configure();
        assertTrue(EventScheduler.getInstance().isEventDataCollected(app));
        Events event = EventPreferenceData.getEventArray(app).get(0);
        assertEquals("26", event.eventID);
        // Event 26 has three day schedules, and StartTime holds the first day's start.
        assertEquals(3, event.dayWiseSchedules.size());
        assertEquals(1000, EventPreferenceData.getScanPeriod(app));
        assertEquals(event.dayWiseSchedules.get(0).startDateTime, EventPreferenceData.getKeyStringValue("StartTime", app));
        assertEquals(ActionBroadCastReceiver.class.getName(), alarm("start").getComponent().getClassName());
    }

    /**
     * At the first sync after its show has ended (EXPO25's), the SDK stops its upload timer, which
     * runs on the main looper, and syncs no more.
     */
    @Test
    public void anEndedEventStopsTheSdk() {
        sync("NW-425", "25");
        run(() -> !EventPreferenceData.getKeyBooleanValue("SyncFlag", app));
        assertEquals(1, EventPreferenceData.getExpireFlag(app));
        // The upload timer's looper is the main one.
        assertEquals(Looper.getMainLooper(), UploadBeaconsDataTimer.getThreadInstance().getLooper());
        // No start alarm is left for an event that has ended.
        assertNull(alarm("start"));
    }

    @Test
    public void sightingsAreRecordedAndCurrentVisitorsComputed() {
        configure();
        // The two entries here match the two visitor keys checked at the end: major 1, minor 101
        // and major 2, minor 102.
        System.setProperty("estimote.beacons", "1:101:-60,2:102:-62");
        // Bluetooth and location are both on, so firing the start alarm starts the notifier.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        new ActionBroadCastReceiver().onReceive(app, alarm("start"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(EventNotifierService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a service start, so the service is built and started by hand.
        Robolectric.buildService(EventNotifierService.class, start).create().startCommand(0, 1);
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        // Visitors are stored under event id and activation code.
        run(() -> db.getcurrentVisitorData("26", "NW-507").size() == 2);
        assertTrue(db.hasBeaconRecords());
        assertEquals(Set.of("00100101", "00200102"), EventServiceManager.getInstance().getCurrentVisitors(app).keySet());
    }

    @Test
    public void uploadFlushesRowsTheServerReceived() throws Exception {
        configure();
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        // Two rows for this device go in; the wait below ends once the upload has emptied the
        // table.
        db.saveBeaconData(Arrays.asList(new Beacon(1, 101, -60), new Beacon(2, 102, -62)), System.currentTimeMillis(), app);
        UploadBeaconsDataTimer.getThreadInstance().startTask(app);
        run(() -> !db.hasBeaconRecords());
        // The backend saw exactly those two rows, found by the device id.
        assertEquals(2, received("beacons", device).size());
    }

    @Test
    public void errorLogIsUploaded() throws Exception {
        configure();
        // A random message makes the backend's record unique to this test.
        String message = "scan failed " + UUID.randomUUID();
        Logger.ed(app, new IllegalStateException(message));
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        run(() -> !db.hasErrorLogRecords());
        assertEquals(1, received("errorlogs", message).size());
    }

    /**
     * The system's broadcasts reach the SDK's receivers through the manifest: Bluetooth turned on
     * starts the notifier, the time set registers the sync alarm again, and after a boot the rows
     * waiting are uploaded.
     */
    @Test
    public void systemBroadcastsReachTheReceivers() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED,
                BluetoothAdapter.ACTION_STATE_CHANGED, LocationManager.PROVIDERS_CHANGED_ACTION, ActionBroadCastReceiver.ACTION_LOGOUT,
                ActionBroadCastReceiver.ACTION_STOP_THREAD, ConnectivityManager.CONNECTIVITY_ACTION}) {
            List<ResolveInfo> found = pm.queryBroadcastReceivers(new Intent(action), 0);
            // Exactly one receiver per action comes from the manifest; the action doubles as the
            // failure message.
            assertEquals(action, 1, found.size());
            // Only CONNECTIVITY_ACTION goes to ConnectionServiceRecevier; every other listed
            // action goes to ActionBroadCastReceiver.
            assertEquals(action, (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ? ConnectionServiceRecevier.class
                    : ActionBroadCastReceiver.class).getName(), found.get(0).activityInfo.name);
        }
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        configure();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EventNotifierService.class.getName(), started.getComponent().getClassName());
        // The notifier gets the new Bluetooth state under the ACTION_STATE_CHANGED name as its
        // extra key.
        assertEquals(BluetoothAdapter.STATE_ON, started.getIntExtra(BluetoothAdapter.ACTION_STATE_CHANGED, 0));
        // After ACTION_TIME_CHANGED a Sync alarm is scheduled.
        assertNotNull(alarm("Sync"));
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        // One row is waiting, so the boot broadcast has something to upload.
        db.saveBeaconData(Arrays.asList(new Beacon(1, 101, -60)), System.currentTimeMillis(), app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(() -> !db.hasBeaconRecords());
    }

    @Test
    public void logoutClearsItsStateAndStays() {
        configure();
        // A visitor is added so the logout has something to clear.
        Constants.currentVisitors.put("00100101", System.currentTimeMillis());
        EventServiceManager.getInstance().logOut(app);
        idle();
        assertTrue(EventServiceManager.getInstance().getCurrentVisitors(app).isEmpty());
        assertFalse(EventScheduler.getInstance().isEventDataCollected(app));
        assertFalse(ActionBroadCastReceiver.isExhibitorLogin(app));
        assertEquals(EventNotifierService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A sync after it sends nothing, so the start alarm that fires then starts nothing.
        ActivationInfoScheduler.getInstance().activationSource = null;
        new ActionBroadCastReceiver().onReceive(app, new Intent().putExtra("status", "Sync"));
        long until = System.currentTimeMillis() + 2000;
        // Keeps advancing the looper until the clock read by System.currentTimeMillis is two
        // seconds on.
        run(() -> System.currentTimeMillis() > until);
        assertNull(ActivationInfoScheduler.getInstance().activationSource);
        new ActionBroadCastReceiver().onReceive(app, alarm("start"));
        // After logout the start alarm starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The day's stop alarm rebinds the saved events; one saved without day schedules is dropped
     * and the next one is bound.
     */
    @Test
    public void aSavedEventWithoutDaysIsDroppedWhenTheDayEnds() {
        configure();
        ArrayList<Events> saved = EventPreferenceData.getEventArray(app);
        // Event 27 is put first with only an end date, borrowed from event 26, and no day
        // schedules.
        saved.add(0, new Events.Builder().setEventID("27").setEventEndDateTime(saved.get(0).eventEndDateTime).build());
        EventPreferenceData.setEventArray(saved, app);
        new ActionBroadCastReceiver().onReceive(app, alarm("stop"));
        // The stop alarm dropped event 27 and bound 26, which then gets a start alarm.
        assertEquals(1, EventPreferenceData.getEventArray(app).size());
        assertEquals("26", EventPreferenceData.getKeyStringValue("EventID", app));
        assertNotNull(alarm("start"));
    }

    /**
     * Errors of one kind with other messages are each kept, and a message that is not ASCII
     * reaches the server as written.
     */
    @Test
    public void errorsOfOneKindAreAllUploadedAsWritten() throws Exception {
        configure();
        // The same id goes into both messages, so one filter finds both lines.
        String id = UUID.randomUUID().toString();
        Logger.ed(app, new IllegalStateException("scan failed " + id));
        Logger.ed(app, new IllegalStateException("Ger\u00e4t au\u00dfer Reichweite " + id));
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        run(() -> !db.hasErrorLogRecords());
        List<String> lines = received("errorlogs", id);
        assertEquals(2, lines.size());
        // The second line holds the second message, with its umlaut and sharp s intact.
        assertTrue(new JSONObject(lines.get(1)).getString("M").contains("Ger\u00e4t au\u00dfer Reichweite " + id));
    }

    @Test
    public void anErrorLoggedOfflineIsUploadedOnceOnline() throws Exception {
        configure();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Saved so the connection can be restored after the offline part.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String message = "scan failed offline " + UUID.randomUUID();
        Logger.ed(app, new IllegalStateException(message));
        idle();
        // Real time, not looper time, for the upload's background thread to run while offline.
        Thread.sleep(500); // the upload's thread finds no connection
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A minute of looper time after reconnecting, so work posted on the main looper while
        // offline can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        run(() -> !db.hasErrorLogRecords());
        assertEquals(1, received("errorlogs", message).size());
    }

    /**
     * With Bluetooth off when the notifier starts and off again while its first check is pending,
     * one reminder is posted, on a channel of the notification manager.
     */
    @Test
    public void bluetoothOffRemindsOnceAtATimeOnAChannel() {
        configure();
        EventPreferenceData.setKeyBooleanValue("BlueToothNotifier", true, app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Reminder tries are counted per day under StartTime and StopTime joined together.
        String day = EventPreferenceData.getKeyStringValue("StartTime", app) + EventPreferenceData.getKeyStringValue("StopTime", app);
        int tries = EventPreferenceData.getReminderUniqueKeyValue(day, app);
        Robolectric.buildService(EventNotifierService.class,
                new Intent().putExtra(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.STATE_OFF)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tries dropped by exactly one, so one reminder was posted.
        assertEquals(tries - 1, EventPreferenceData.getReminderUniqueKeyValue(day, app));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification reminder = shadowOf(manager).getNotification(BlueToothCheckTimer.BLUETOOTH_REMINDER_NOTIFICATION);
        // The reminder's channel id names a channel the notification manager knows.
        assertTrue(manager.getNotificationChannels().stream().anyMatch(channel -> channel.getId().equals(reminder.getChannelId())));
    }

    /**
     * One receiver gets both broadcasts, as one registered at runtime does.
     */
    @Test
    public void aLogoutLeavesNoStatusForTheNextStart() {
        configure();
        ActionBroadCastReceiver receiver = new ActionBroadCastReceiver();
        receiver.onReceive(app, new Intent(ActionBroadCastReceiver.ACTION_LOGOUT));
        // The logout broadcast starts the notifier with status logout.
        assertEquals("logout", shadowOf(app).getNextStartedService().getStringExtra("status"));
        receiver.onReceive(app, alarm("start"));
        // The next start from the same receiver has no status extra, so the logout status does not
        // carry over.
        assertNull(shadowOf(app).getNextStartedService().getStringExtra("status"));
    }

    @Test
    public void anEventKeepsItsMinorRangeInStorage() {
        // Stored as the text "1,100"; the max minor must still read 100 after a save and load.
        Events event = new Events.Builder().setEventID("26").setMinMaxMinor("1,100").build();
        EventPreferenceData.setEventArray(new ArrayList<>(List.of(event)), app);
        assertEquals(100, EventPreferenceData.getEventArray(app).get(0).minorRange.getMaxMinor());
    }

    @Test
    public void anEventWithAnUnreadableDateLeavesTheOthers() throws Exception {
        // A window from now to one day on, so event 26 counts as upcoming.
        String start = Utils.getUTCtime(new Date()), end = Utils.getUTCtime(new Date(System.currentTimeMillis() + 86400000L));
        JSONObject event = new JSONObject().put("EventID", "26").put("StartDateTime", start).put("EndDateTime", end)
                .put("ApiKey", "expo26-beacon-data-4f1c").put("MajorRange", "1,3").put("ProximityUUID", "6e1c2a70-8d3b-4f59-a1e2-5c0b7d9e3f40")
                .put("EventSchedules", new JSONArray().put(new JSONObject().put("StartDateTime", start).put("EndDateTime", end)
                        .put("ReminderTries", 3).put("SnoozeIntervalInSeconds", 600)));
        for (String message : new String[] {"Success", "Bluetooth", "Location", "LocationAndBluetooth"}) {
            event.put("LocalNotification" + message + "Message", "Welcome");
        }
        // A copy made through toString, so giving it id 27 and a bad start date leaves event 26
        // unchanged.
        JSONObject unreadable = new JSONObject(event.toString()).put("EventID", "27").put("StartDateTime", "to be announced");
        EventSource source = new EventSource().eventParser(app, new JSONObject().put("UpdateCounter", 2).put("ExpireEventFlag", 0)
                .put("EventInfos", new JSONArray().put(unreadable).put(event)));
        // The unreadable event comes first in the array, yet 26 is kept as upcoming and is the
        // only one stored.
        assertEquals("26", source.upcomingEvent.eventID);
        assertEquals(1, EventPreferenceData.getEventArray(app).size());
    }

    @Test
    public void aVisitorSeenAtTwoEventsCountsAtBoth() {
        configure();
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        // The EventID preference decides which event the visitors are saved under.
        EventPreferenceData.setKeyStringValue("EventID", "25", app);
        db.saveCurrentVisitors(List.of(new VisitBean("00100101", System.currentTimeMillis())), app);
        EventPreferenceData.setKeyStringValue("EventID", "26", app);
        db.saveCurrentVisitors(List.of(new VisitBean("00100101", System.currentTimeMillis())), app);
        assertEquals(Set.of("00100101"), db.getcurrentVisitorData("25", "NW-507").keySet());
        assertEquals(Set.of("00100101"), db.getcurrentVisitorData("26", "NW-507").keySet());
    }

    /**
     * Above the stored-records threshold, an upload the server refuses (a key it no longer takes)
     * ends and leaves the rows to the next tick.
     */
    @Test
    public void uploadsOverTheThresholdEndWhenTheServerRefuses() throws Exception {
        configure();
        // A threshold of 2 equals the two rows saved below, which puts the upload above the limit.
        EventPreferenceData.setKeyIntValue("AndroidThresholdMaxRecords", 2, app);
        EventPreferenceData.setEventApiKey("APIKEY_EventID(26)", "expo26-old-key", app);
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        db.saveBeaconData(Arrays.asList(new Beacon(1, 101, -60), new Beacon(2, 102, -62)), System.currentTimeMillis(), app);
        UploadBeaconsDataTimer timer = UploadBeaconsDataTimer.getThreadInstance();
        timer.startTask(app);
        // The upload runs on its own thread so a hang shows up as a live thread after the
        // ten-second join.
        Thread upload = new Thread(() -> timer.UploadData(db, app));
        upload.start();
        upload.join(10000);
        assertFalse(upload.isAlive());
        // The refused rows stay for the next tick.
        assertTrue(db.hasBeaconRecords());
    }

    /**
     * Beacon data kept for an event the event info no longer lists is deleted at the sync.
     */
    @Test
    public void syncDropsBeaconDataOfEventsNoLongerListed() {
        // The row is saved under event 24 with code NW-507 before the sync; the event info lists
        // only 26.
        EventPreferenceData.setKeyStringValue("EventID", "24", app);
        EventPreferenceData.setKeyStringValue("activationCode", "NW-507", app);
        EventAnalyticsClientDB db = EventAnalyticsClientDB.getInstance(app);
        db.saveBeaconData(Arrays.asList(new Beacon(1, 101, -60)), System.currentTimeMillis(), app);
        configure();
        assertFalse(db.hasBeaconRecords());
    }

    /**
     * Touches the view at a point of the screen. The view moves with the finger, so its own
     * coordinates stay at 0.
     */
    static void touch(View view, int action, float screenX) {
        // Both raw coordinates are screenX; setLocation then puts the view-local coordinates at 0
        // and leaves the raw ones as given.
        MotionEvent event = MotionEvent.obtain(0, 0, action, screenX, screenX, 0);
        event.setLocation(0, 0);
        view.dispatchTouchEvent(event);
        idle();
    }

    /**
     * The reminder icon dragged across the screen opens no Bluetooth prompt; a tap opens it.
     */
    @Test
    public void draggingTheReminderIconOpensNothingAndATapOpensThePrompt() {
        // Creating the service adds the alert overlay through the window manager, and the test
        // takes the first added view as that layout.
        Robolectric.buildService(BluetoothReminderAlertService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View icon = ((BleAlertLayout) windows.getViews().get(0)).imageViewbleicon;
        touch(icon, MotionEvent.ACTION_DOWN, 0);
        // A 150-pixel move between down and up makes this a drag.
        touch(icon, MotionEvent.ACTION_MOVE, 150);
        touch(icon, MotionEvent.ACTION_UP, 150);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Down and up at the same point with no move is a tap, which asks for Bluetooth to be
        // enabled.
        touch(icon, MotionEvent.ACTION_DOWN, 150);
        touch(icon, MotionEvent.ACTION_UP, 150);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
    }
}
