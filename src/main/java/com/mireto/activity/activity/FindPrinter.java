/*
 * Lets the user pick a Zebra Bluetooth printer and saves its address in preferences. FindPrinter_
 * binds the views and pref, then calls init, which asks for fine location permission. Once it is
 * granted, initLocation checks the location settings and startLocationUpdates checks the network
 * before asking for location updates. The first location result stops the updates and starts
 * Bluetooth discovery, which appends "address\nname" entries to discoveredPrinters, the list
 * behind the adapter. select_btn test-opens the chosen address on a worker thread, stores it and
 * finishes. mLocationRequest must be built by initLocation before any later settings retry calls
 * startLocationUpdates.
 */
package com.mireto.activity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.mireto.activity.R;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.MessageUtil;
import com.mireto.activity.util.Utility;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.ArrayList;

public class FindPrinter extends AppCompatActivity {



    /**
     * Bound by FindPrinter_.onViewChanged; hidden when discovery finishes or reports an error.
     */
    LinearLayout loading_pbar;

    FrameLayout root;
    /**
     * Bound before init runs, so init can attach the adapter to it.
     */
    ListView printer_list;
    private ArrayAdapter<String> mArrayAdapter;
    /**
     * The entries mArrayAdapter shows; made in init, before discovery can report a printer.
     */
    private ArrayList<String> discoveredPrinters = null;
    /**
     * Built with this activity during construction; every snackbar and message dialog here goes
     * through it.
     */
    MessageUtil messageUtil = new MessageUtil(this);

    //Request codes for permission and settings results
    private static final int MY_PERMISSIONS_LOCATION = 1001;
    /**
     * Passed to startResolutionForResult; FindPrinter_.onActivityResult routes it to
     * onCheckSettings.
     */
    static final int REQUEST_CHECK_SETTINGS = 1002;
    /**
     * Used when opening system settings from the no-network dialog; FindPrinter_.onActivityResult
     * routes it to onNetworkSettings.
     */
    static final int REQUEST_SETTING_NETWORK = 1003;

    /**
     * Full text of the tapped entry, "address\nname"; null until the user taps a row.
     */
    String selectedItem;

    MaterialDialog dialog;

    /**
     * Assigned in FindPrinter_.init_ before onCreate runs; select_btn writes printerMAC through
     * it.
     */
    CPref_ pref;

    /**
     * Resolved from R.color.yellow in FindPrinter_.init_.
     */
    int yellow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs from FindPrinter_.onViewChanged, after the views are bound. The adapter wraps
     * discoveredPrinters itself, so adding to that list and calling notifyDataSetChanged is enough
     * to show a new row.
     */
    void init() {
        discoveredPrinters = new ArrayList<>();
        mArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, discoveredPrinters);
        printer_list.setAdapter(mArrayAdapter);
        printer_list.setOnItemClickListener((parent, view, position, id) -> selectedItem = mArrayAdapter.getItem(position));
        //Initialize Google Play Services



            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // The client is created before the permission branch, because stopLocationUpdates in
            // onPause uses it either way. Without permission, the flow resumes in
            // onRequestPermissionsResult, which calls initLocation only on a grant.
            if (ContextCompat.checkSelfPermission(FindPrinter.this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(FindPrinter.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_LOCATION);


            } else initLocation();

    }

    void cancel_btn() {
        finish();
    }

    void close_txvw() {
        finish();
    }

    void select_btn() {


        // Guards against pressing Select before any row was tapped.
        if (selectedItem == null || selectedItem.length() <= 0) {
            messageUtil.snackBar(root, getString(R.string.select_bluetooth_device));
            return;
        }

        // The first line of an entry is the printer's address
        final String[] arr = selectedItem.split("\\\n");

        // The split pattern matches a newline, so "AA:BB\nP1" yields arr[0] = "AA:BB". An entry
        // made only of "\n" (no address and no discovery data) splits into an empty array, and
        // nothing happens.
        if (arr.length <= 0) return;

        showDialog(getString(R.string.connecting_bluetooth_printer));

        // Opening a Bluetooth connection blocks, so it runs off the UI thread. The progress dialog
        // shown above is dismissed in the finally block on both paths.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives the worker thread a Looper for calls made from it that need one; the
                    // finally block quits it.
                    Looper.prepare();
                    // The connection is only opened and closed to prove the printer answers. Any
                    // exception skips the preference write and success.
                    Connection connection = new BluetoothConnection(arr[0]);
                        connection.open();
                        connection.close();

                    // Saved only after open and close both succeeded.
                    pref.edit().printerMAC().put(arr[0]).apply();

                    // FindPrinter_ overrides success to post it onto the UI thread.
                    success();

                } catch (Exception e) {
                    messageUtil.snackBar(root, getString(R.string.er_connecting_printer));
                } finally {

                    Looper.myLooper().quit();
                    hideDialog();
                }
            }

        });
        thread.start();

    }

    /**
     * Shows the snackbar and then closes the activity. Reached only after the address was stored.
     */
    void success() {

        messageUtil.snackBar(root, "Printer connected.");

        finish();
    }



    /**
     * FindPrinter_ runs this on a background executor. Each discovery callback hops to the UI
     * thread because it touches the adapter's list and the views.
     */
    void searchForBTDevices() {



        try {
            BluetoothDiscoverer.findPrinters(this, new DiscoveryHandler() {

                @Override
                public void foundPrinter(final DiscoveredPrinter printer) {
                    FindPrinter.this.runOnUiThread(() -> {

                        // Entry format is address, newline, FRIENDLY_NAME. A null printer or
                        // address gives an empty first line, which select_btn then rejects.
                        if (discoveredPrinters != null)
                            discoveredPrinters.add(((printer != null && printer.address != null) ? printer.address : "") + "\n" + ((printer != null && printer.getDiscoveryDataMap() != null) ? printer.getDiscoveryDataMap().get("FRIENDLY_NAME") : ""));

                        if (mArrayAdapter != null) mArrayAdapter.notifyDataSetChanged();
                    });
                }

                @Override
                public void discoveryFinished() {
                    FindPrinter.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // Reports the total row count, e.g. three rows give "<tst_discovered>
                            // 3 <tst_devices>".
                            messageUtil.snackBar(root, getString(R.string.tst_discovered) + " " +
                                    ((discoveredPrinters != null) ? discoveredPrinters.size() : 0) + " " +
                                    getString(R.string.tst_devices));


                            loading_pbar.setVisibility(View.GONE);

                        }
                    });
                }

                @Override
                public void discoveryError(String message) {
                    FindPrinter.this.runOnUiThread(() -> {
                        loading_pbar.setVisibility(View.GONE);
                        messageUtil.snackBar(root, message);
                    });
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while starting discovery are only logged. The progress bar is not
            // hidden on this path.
            AppLogger.error("Error in searching printer", e);
        }

    }


    /**
     * Non-cancelable indeterminate progress dialog. It is kept in dialog so hideDialog can dismiss
     * it later from the worker thread.
     */
    void showDialog(String message) {

        dialog = new MaterialDialog.Builder(this)

                .theme(Theme.LIGHT)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Any exception from dismiss is printed and ignored, so the connect thread's finally block
     * always completes.
     */
    void hideDialog() {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Location serves only as a trigger. The first result logs each location, removes the updates
     * so no further results arrive, then starts Bluetooth discovery.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            Log.e("update", "loc result size " + locationResult.getLocations().size());

            for (Location location : locationResult.getLocations()) {
                Log.e("update", "new loc " + location.toString());

            }
            stopLocationUpdates();

            searchForBTDevices();

        }

    };

    /**
     * On success, updates start right away. RESOLUTION_REQUIRED opens the system resolution
     * dialog, whose result comes back as REQUEST_CHECK_SETTINGS. Any other status is only logged,
     * and discovery never starts.
     */
    private void initLocation() {
        createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Assumes the failure is an ApiException in order to read its status code.
                int statusCode = ((ApiException) e).getStatusCode();

                Log.e("mainactivity", "failed statusCode " + statusCode);
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(FindPrinter.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            //ignore here
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Reached after the settings resolution screen returns, whatever its result.
     */
    void onCheckSettings() {
        startLocationUpdates();

    }

    /**
     * Reached after the system settings screen opened from the no-network dialog returns; this
     * re-runs the network check.
     */
    void onNetworkSettings() {

        //requesting location here
        startLocationUpdates();
    }

    /**
     * With no network, the dialog's positive button opens settings, and the return re-enters here
     * through onNetworkSettings; cancel closes the activity. With network and permission, it
     * requests updates. With network but no permission, it does nothing.
     */
    private void startLocationUpdates() {
        if (!Utility.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this, R.style.MaterialBaseTheme_Light_AlertDialog)
                    .setCancelable(false)
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_message)
                    .setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_SETTING_NETWORK);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create().show();

        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {


            // A null Looper delivers callbacks on the calling thread's Looper, here the main
            // thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null /* Looper */);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initLocation();
                } else {
                    // On denial the activity stays open, showing only the message; location and
                    // discovery never start.
                    messageUtil.showMessageDialog("Location service required to find bluetooth printer");
                }
                return;
            }

        }
    }

    /**
     * Stops updates so the callback cannot start discovery while paused. Any exception is printed
     * and ignored.
     */
    protected void onPause() {
        super.onPause();
        try {
            stopLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    LocationRequest mLocationRequest;

    /**
     * Asks for high-accuracy fixes every 10000 ms and accepts them as often as every 5000 ms. Only
     * the first fix is used.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

}
