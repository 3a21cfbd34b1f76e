package com.solvovo.eventanalytics.sdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, device, network, receiver and service helpers of the SDK.
 */
public class Utils {

    /**
     * Form of every date the SDK stores and exchanges with the server, always in UTC, e.g.
     * "2026-03-01 09:00:00".
     */
    public static final String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat utcFormat() {
        // A new format per call, as SimpleDateFormat is not safe across threads.
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Date stringToDate(String date) throws ParseException {
        return utcFormat().parse(date);
    }

    public static String getUTCtime(Date date) {
        return utcFormat().format(date);
    }

    public static String convertMillisecondInUTC(long millis) {
        return getUTCtime(new Date(millis));
    }

    public static long getUtcTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static Date getProximityDateTimeNow() {
        return new Date();
    }

    /**
     * 1 when first is later than second, -1 when earlier, 0 when the same.
     */
    public static int compare(Date first, Date second) {
        return Integer.signum(first.compareTo(second));
    }

    /**
     * Whole minutes from earlier to later.
     */
    public static int minDifference(Date later, Date earlier) {
        return (int) ((later.getTime() - earlier.getTime()) / 60000);
    }

    /**
     * Lets the SDK's calls run on the calling thread.
     */
    public static void addNetworkThreadStrictPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void enableRecevier(Context context, Class<?> receiver) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiver),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isServiceRunning(Class<?> service, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device ID init stored.
     */
    public static String getDeviceID(Context context) {
        return EventPreferenceData.getKeyStringValue(EventPreferenceData.KEY_DEVICE_UNIQUE_ID, context);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppLable(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * The device's first IPv4 address other than loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The SDK's cipher for the event's API key is not known here and no decoder is written: the
     * key is used as the server sends it.
     */
    public static String decrypt(String value) {
        return value;
    }
}
