package com.solvovo.eventanalytics.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stores and reads the application version code.
 */
public class AppVersion {

    public static final String PREFERENCE_APP_KEY = "com.solvovo.APP_PREFERENCE_PRIVATE";
    public static final String PREFERENCE_VERSION_CODE = "com.solvovo.APP_VERSION";

    /**
     * Saves the current version code, if it is known.
     * 
     * @return true if the version code was saved
     */
    public static boolean setCurrentVersion(Context context) {
        // A version of 0, which means it could not be read, is never saved and yields false.
        // commit writes synchronously and returns whether the write succeeded.
        int currentVersion = getCurrentVersion(context);
        return currentVersion > 0
                ? getPreferences(context).edit().putInt(PREFERENCE_VERSION_CODE, currentVersion).commit() : false;
    }

    /**
     * Returns the installed version code, or 0 if it can't be read.
     */
    public static int getCurrentVersion(Context context) {
        int versionCode;
        try {
            versionCode = getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Returns the saved version code, or 0 if none was saved.
     */
    public static int getPreviuosVersion(Context context) {
        // Returns 0 both when nothing was saved and when the package info was unreadable at save
        // time, because such values are never saved.
        return getPreferences(context).getInt(PREFERENCE_VERSION_CODE, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Uses the application context, so every caller reads and writes the same private
        // preference file whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_KEY, Context.MODE_PRIVATE);
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
