/*
 * Startup screen. It gets the storage permission where needed, creates the app's directories
 * through XApp.initDirs, and then routes the user. Before Android 13 it asks for write-storage
 * access and only continues once that is granted; on 13 and later it continues at once. If the
 * user denies, a dialog offers Exit, or Edit to open the app settings. Coming back from settings
 * runs the check again. navigate creates the notification channel and, after three seconds, opens
 * Login, Home, Licenses or ScanLicense depending on the stored login and license state.
 */
package com.mireto.activity.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mireto.activity.R;
import com.mireto.activity.XApp;
import com.mireto.activity.db.LicenseDB;
import com.mireto.activity.util.Utility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.splash)
public class Splash extends Base {

    /**
     * 101 also appears in ScanLicense as REQUEST_SCAN; request codes belong to one activity, so
     * the two do not clash.
     */
    private static final int REQUEST_WRITE_STORAGE = 101;

    static final int REQUEST_PERMISSION_SETTING = 1002;

    @Bean
    LicenseDB licenseDB;

    @ViewById(R.id.l_root)
    LinearLayout root;

    @AfterViews
    void init() {

        checkAppPermission();

    }

    /*
     * This method is used to check permissions on application startup
     * */
    private void checkAppPermission() {

        boolean permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Android 13 and later no longer grant WRITE_EXTERNAL_STORAGE, so the request is skipped
        // there and startup goes on directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (!permission1) {

                // The user's answer comes back in onRequestPermissionsResult with
                // REQUEST_WRITE_STORAGE.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);

            } else {
                ((XApp) getApplication()).initDirs();

                navigate();
            }
        } else {
            ((XApp) getApplication()).initDirs();
            navigate();
        }
    }

    /*
     * used to handle result of requested permission
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE_STORAGE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ((XApp) getApplication()).initDirs();

                navigate();

            } else {
                // The dialog cannot be dismissed, so the user must choose Exit or Edit; startup
                // does not go on without the permission.
                new AlertDialog.Builder(Splash.this)
                        .setCancelable(false)
                        .setMessage("You have denied permissions that are required to run this app. Please grant permissions to continue.\n" +
                                "Click Edit to open App Info, go to Permissions and make sure that all permissions are set to \"ON\".")
                        .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Splash.this.finish();
                            }
                        })

                        .setNeutralButton("Edit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // When the user comes back, onAppSetting runs checkAppPermission
                                // again. If access is still missing, it asks again, and a denial
                                // shows this dialog again.
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            }
                        })
                        .create().show();

            }

        }
        Log.i("", "hi from permissions section");
    }

    @OnActivityResult(REQUEST_PERMISSION_SETTING)
    void onAppSetting() {
        checkAppPermission();
    }

    void navigate() {

        // Notification channels exist from Android 8.0. Creating the channel again on each start,
        // with the same id, does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);

            // The id of the channel.
            String id = "XC_CHANNEL_ID";

            // The user-visible name of the channel.
            CharSequence name = "xc";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Routing waits 3000 ms after the channel setup so the splash layout stays on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Routing order: a user who is not logged in goes to Login. A logged-in user with
                // a locked license goes to Home. Otherwise any stored license opens the Licenses
                // list, and with none stored ScanLicense opens.
                if (pref.isLoggedIn().get()) {

                    if (Utility.isValid(pref.lockedLicense().get()))
                        startActivity(new Intent(Splash.this, Home_.class));
                    else if (licenseDB.getCount() > 0)
                        startActivity(new Intent(Splash.this, Licenses_.class));
                    else
                        startActivity(new Intent(Splash.this, ScanLicense_.class));

                } else {

                    startActivity(new Intent(Splash.this, Login_.class));

                }

                // Finishing removes the splash, so Back from the next screen does not return to
                // it.
                finish();

            }
        }, 3000);
    }

}
