/*
 * Runs a repeating check on a Handler that reminds the user to turn on Bluetooth or location while
 * a reminder is still available for the stored start/stop window. startTask removes any pending
 * run, reads the wait period for the current window, and posts the first run after one second.
 * Each run either ends the loop or reacts according to Constants.SDK_NOTIFICATION_TYPE, then
 * reposts itself: for ICON_BASED it starts BluetoothReminderAlertService, and for STATUS_BAR it
 * posts a notification through the static triggerNotification. The runnable and wait period live
 * in instance fields, so stopTask works only on the instance that scheduled the run.
 */
package com.solvovo.eventanalytics.sdk.modal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.solvovo.eventanalytics.sdk.core.Logger;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.service.BluetoothReminderAlertService;
import com.solvovo.eventanalytics.sdk.utils.Constants;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Extends Handler so the check can reschedule itself with postDelayed; with no explicit
 * constructor the handler binds to the looper of the thread that creates it, and every run
 * executes there.
 */
public class BlueToothCheckTimer extends Handler {

    /**
     * Holds the single runnable that is scheduled. startTask replaces it and stopTask removes it;
     * it is null until the first startTask.
     */
    public Runnable blueToothCheckTaskRunnable;
    /**
     * Delay between runs, in seconds. It is read once per startTask, so a snooze value changed in
     * preferences only takes effect on the next start.
     */
    private long blueToothNotifierWaitPeriod;

    /**
     * Fixed IDs: each trigger method cancels and then posts under its own ID, so at most one
     * reminder and one success notification show at a time.
     */
    public static final int BLUETOOTH_REMINDER_NOTIFICATION = 123;
    public static final int SUCCESS_NOTIFICATION = 1234;
    public static final String NOTIFICATION_CHANNEL = "BeaconReminders";

    /**
     * From Android 8.0 a notification shows only on a channel that exists.
     */
    private static void createChannel(NotificationManager manager) {
        // Called before every notify; creating a channel whose ID already exists keeps the user's
        // settings for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    "Beacon reminders", NotificationManager.IMPORTANCE_HIGH));
    }

    /**
     * Removes pending runs of the runnable currently held. startTask calls this before it replaces
     * the field, so no earlier runnable stays scheduled.
     */
    public void stopTask() {
        if (blueToothCheckTaskRunnable != null)
            removeCallbacks(blueToothCheckTaskRunnable);
    }

    /**
     * Joins the stored StartTime and StopTime strings, so each start/stop window has its own
     * reminder count and snooze value.
     */
    public String getKey(Context context) {
        return EventPreferenceData.getKeyStringValue("StartTime", context)
                + EventPreferenceData.getKeyStringValue("StopTime", context);
    }

    /**
     * True only when the count stored under the window key is above zero; zero or a negative count
     * makes run() stop the loop.
     */
    public boolean isReminderAvialbleforNow(Context context) {
        String key = getKey(context);
        int number = EventPreferenceData.getReminderUniqueKeyValue(key,
                context);
        if (number > 0)
            return true;
        return false;
    }

    /**
     * Counts location as on when either the GPS or the network provider is enabled. Each query has
     * its own try, so if one fails it is logged and counts as off without hiding the other.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Logger.ed(context, ex);
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Logger.ed(context,ex);
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Builds the reminder from whichever service is off. On M and later the checks run in order
     * and later matches overwrite earlier ones. For example, with Bluetooth off and location on,
     * the notification requests enabling Bluetooth; with both off, the last block wins and opens
     * general Settings. Below M only Bluetooth is checked.
     */
    public static void triggerNotification(Context context) {
        Intent intent = null;
        PendingIntent pIntent = null;

        NotificationCompat.BigTextStyle bigStyle = null;
        String bigText="";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                intent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The request code comes from the current time cast to int, so successive
                // reminders get separate PendingIntents.
                pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, pendingIntentFlags());
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(EventPreferenceData.getKeyStringValue("LocalNotificationBluetoothMessage", context));
                bigText = EventPreferenceData.getKeyStringValue("LocalNotificationBluetoothMessage", context);
            }
            if (!isLocationServiceEnabled(context)) {
                intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, pendingIntentFlags());
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(EventPreferenceData.getKeyStringValue("LocalNotificationLocationMessage", context));
                bigText = EventPreferenceData.getKeyStringValue("LocalNotificationLocationMessage", context);
            }

            // User is in the situation where
            // he has Bluetooth and Location disabled
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()
                    && !isLocationServiceEnabled(context)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
                pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, pendingIntentFlags());
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(EventPreferenceData.getKeyStringValue("LocalNotificationLocationAndBluetoothMessage", context));
                bigText = EventPreferenceData.getKeyStringValue("LocalNotificationLocationAndBluetoothMessage", context);

            }
            // An empty text means nothing was off, or the stored message for that case is empty;
            // either way no notification is posted.
            if(bigText.equalsIgnoreCase(""))
                return;
        } else {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                return;
            } else {
                intent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, pendingIntentFlags());
                bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(EventPreferenceData.getKeyStringValue("LocalNotificationBluetoothMessage", context));
                bigText = EventPreferenceData.getKeyStringValue("LocalNotificationBluetoothMessage", context);

            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = null;
        // Only the channel builder ties the notification to NOTIFICATION_CHANNEL; on O and later
        // the channel's importance, sound and lights apply instead of the builder values.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                    .setContentTitle(Utils.getAppLable(context))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(bigText)
                    .setLights(Color.GREEN, 300, 1000)
                    .setSmallIcon(getresourceID(context))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setStyle(bigStyle)
                    .setSound(defaultSoundUri)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(Utils.getAppLable(context))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(bigText)
                    .setLights(Color.GREEN, 300, 1000)
                    .setSmallIcon(getresourceID(context))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setStyle(bigStyle)
                    .setSound(defaultSoundUri)
                    .build();
        }

        // Adds the lights flag to the built notification, so the LED pattern from setLights is
        // requested on versions that use per-notification lights.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        // Cancelling first makes the reminder a fresh post instead of an update, so
        // setOnlyAlertOnce does not silence the sound on repeats.
        manager.cancel(BLUETOOTH_REMINDER_NOTIFICATION);
        manager.notify(BLUETOOTH_REMINDER_NOTIFICATION, notification);
    }

    /**
     * Posts the success message under SUCCESS_NOTIFICATION without checking adapter or location
     * state or whether the stored text is empty. The content intent wraps an empty Intent.
     */
    public static void triggerWelocmeNotification(Context context) {
        Intent intent = null;
        PendingIntent pIntent = null;
        intent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent myIntent = new Intent();
        pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), myIntent, pendingIntentFlags());
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(EventPreferenceData.getKeyStringValue("LocalNotificationSuccessMessage", context));
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                    .setContentTitle(Utils.getAppLable(context))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(EventPreferenceData.getKeyStringValue("LocalNotificationSuccessMessage", context))
                    .setLights(Color.GREEN, 300, 1000)
                    .setSmallIcon(getresourceID(context))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setStyle(bigStyle)
                    .setSound(defaultSoundUri)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle(Utils.getAppLable(context))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentText(EventPreferenceData.getKeyStringValue("LocalNotificationSuccessMessage", context))
                    .setLights(Color.GREEN, 300, 1000)
                    .setSmallIcon(getresourceID(context))
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setStyle(bigStyle)
                    .setSound(defaultSoundUri)
                    .build();
        }

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        NotificationManager manager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        manager.cancel(SUCCESS_NOTIFICATION);
        manager.notify(SUCCESS_NOTIFICATION, notification);
    }

    /**
     * FLAG_IMMUTABLE is used from M, the level that added it; newer platforms reject
     * PendingIntents that state no mutability. Below M no flags are passed.
     */
    private static int pendingIntentFlags() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * Uses the app's launcher icon from its ApplicationInfo as the small icon. If the package
     * lookup fails, the method returns -1.
     */
    public static int getresourceID(Context context) {
        final PackageManager pm = context.getPackageManager();
        String applicationPackageName =context.getPackageName();
        int resourceId = -1;
        try {
            resourceId = pm.getApplicationInfo(applicationPackageName, 0).icon;
        } catch (final PackageManager.NameNotFoundException e) {
            // unknown package: keep -1
        }
        return resourceId;
    }

    /**
     * Starts or restarts the loop. It is safe to call again, because the earlier runnable is
     * removed before the field is replaced.
     */
    public void startTask(final Context context) {

        // A check still pending from an earlier start is removed before its runnable is replaced.
        stopTask();
        // Snooze value for the current window, in seconds.
        blueToothNotifierWaitPeriod = EventPreferenceData.getSnoozUniqueKeyValue(getKey(context), context);
        blueToothCheckTaskRunnable = new Runnable() {

            @Override
            public void run() {

                // When no reminder is left, the loop ends: pending runs are removed and nothing is
                // reposted.
                if (!isReminderAvialbleforNow(context)) {
                    stopTask();
                } else {

                    // ICON_BASED starts the alert service only when it is not already running. If
                    // it is running, the else branch matches only STATUS_BAR, so the run does
                    // nothing except repost.
                    if (!Utils.isServiceRunning(BluetoothReminderAlertService.class, context) && EventPreferenceData.getKeyBooleanValue("BlueToothNotifier", context)
                            && Constants.SDK_NOTIFICATION_TYPE == Constants.NotificationType.ICON_BASED) {
                        if (isReminderAvialbleforNow(context)) {
                            Intent intent = new Intent();
                            intent.setClass(context, BluetoothReminderAlertService.class);
                            context.startService(intent);
                            // Each reminder that is shown counts as a try for the current window.
                            EventPreferenceData.updateReminderTries(context);
                        }
                    } else if (EventPreferenceData.getKeyBooleanValue("BlueToothNotifier", context)
                            && Constants.SDK_NOTIFICATION_TYPE == Constants.NotificationType.STATUS_BAR) {

                        triggerNotification(context);

                        EventPreferenceData.updateReminderTries(context);
                    }
                    // Reposts after the wait period in milliseconds, and toMillis on milliseconds
                    // returns its input unchanged. For example, a snooze of 300 gives 300 × 1000 =
                    // 300000 ms, five minutes; a snooze of 0 reposts with no delay.
                    postDelayed(blueToothCheckTaskRunnable,
                            TimeUnit.MILLISECONDS.toMillis(blueToothNotifierWaitPeriod * 1000));
                }
            }
        };
        // The first check runs one second after start, not after a full wait period.
        postDelayed(blueToothCheckTaskRunnable, 1000);
    }
}
