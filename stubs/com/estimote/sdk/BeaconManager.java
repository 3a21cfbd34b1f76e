// Stand-in for the Estimote beacon SDK (not served by any registry). There is no radio here: the
// beacons "in range" are those named by the system property estimote.beacons, a comma-separated
// list of major:minor:rssi. While a region is ranged, each scan period (plus its wait) hands the
// ranging listener, on the main thread, the beacons of that list the region covers.
package com.estimote.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Region, Runnable> scans = new HashMap<>();
    private RangingListener rangingListener;
    private long scanPeriod = 1000;
    private long waitTime = 0;

    public BeaconManager(Context context) {
        this.context = context;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        scanPeriod = scanPeriodMillis;
        waitTime = waitTimeMillis;
    }

    /**
     * This stub checks only the fine location permission; the Estimote SDK also checks the
     * Bluetooth permissions and the beacon service declared in the manifest.
     */
    public boolean checkPermissionsAndService() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        return hasBluetooth() && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    /**
     * Unlike the Estimote SDK, which binds to its beacon service, this stub binds to nothing; it
     * only posts the ready callback to the main thread, so the callback runs after connect has
     * returned.
     */
    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startRanging(final Region region) throws RemoteException {
        stopRanging(region);
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, inRange(region));
                }
                handler.postDelayed(this, scanPeriod + waitTime);
            }
        };
        scans.put(region, scan);
        handler.postDelayed(scan, scanPeriod);
    }

    public void stopRanging(Region region) throws RemoteException {
        Runnable scan = scans.remove(region);
        if (scan != null) {
            handler.removeCallbacks(scan);
        }
    }

    public void disconnect() {
        for (Runnable scan : scans.values()) {
            handler.removeCallbacks(scan);
        }
        scans.clear();
    }

    private static List<Beacon> inRange(Region region) {
        List<Beacon> beacons = new ArrayList<>();
        for (String entry : System.getProperty("estimote.beacons", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 3) {
                int major = Integer.parseInt(parts[0]);
                int minor = Integer.parseInt(parts[1]);
                if (region.covers(major, minor)) {
                    beacons.add(new Beacon(major, minor, Integer.parseInt(parts[2])));
                }
            }
        }
        return beacons;
    }
}
