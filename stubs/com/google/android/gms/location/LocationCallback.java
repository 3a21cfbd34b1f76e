// Stand-in for Play services' location (its client needs the Play services app, which this host
// lacks).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
