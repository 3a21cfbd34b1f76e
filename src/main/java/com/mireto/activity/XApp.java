/*
 * Application class that keeps a static application Context, starts the Airship push SDK with user
 * notifications switched off, and offers static switches to turn them on or off. The Airship
 * instance arrives later through the ready callback, so enablePush and disablePush do nothing
 * until that callback has run. initDirs creates the app, logs, image and export directories named
 * in Constant.
 */
package com.mireto.activity;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.urbanairship.UAirship;
import com.mireto.activity.util.Constant;

import java.io.File;

public class XApp extends MultiDexApplication
{
    public static final int NONE = 0;
    public static final int IMAGE = 1;
    public static final int EXPORT = 2;

    /**
     * Set in onCreate and null until then.
     */
    public static Context context;

    /**
     * Null until onAirshipReady runs; the static push switches check it before use.
     */
    static UAirship airship;

    public int HOME_MENU = IMAGE;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();

        // Exceptions from takeOff are printed and swallowed, so the app keeps starting without
        // push.
        try {
            UAirship.takeOff(this, new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                    XApp.airship = airship;
                }


            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Context getContext()
    {
        return getApplicationContext();
    }

    public void initDirs() {
        File appDir = new File(Constant.APP_DIR);
        if(!appDir.exists()) {
            appDir.mkdirs();
        }

        File logsDir = new File(Constant.LOGS_DIR);
        if(!logsDir.exists()) {
            logsDir.mkdirs();
        }

        File imgDir = new File(Constant.IMAGE_DIR);
        if(!imgDir.exists()) {
            imgDir.mkdirs();
        }

        File exportDir = new File(Constant.EXPORT_DIR);
        if(!exportDir.exists()) {
            exportDir.mkdirs();
        }

    }

    public static void disablePush() {
        if(airship != null) {
            airship.getPushManager().setUserNotificationsEnabled(false);
        }
    }

    public static void enablePush() {
        if(airship != null) {
            airship.getPushManager().setUserNotificationsEnabled(true);
        }
    }
}
