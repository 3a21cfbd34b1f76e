// Stand-in for Play services' location (its client needs the Play services app, which this host
// lacks): the answer of a settings check that passed.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
