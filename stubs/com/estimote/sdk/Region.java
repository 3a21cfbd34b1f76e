// Stand-in for the Estimote beacon SDK (not served by any registry): the beacons a ranging covers.
// Only major and minor are matched, as the stand-in's beacons all share the region's UUID.
package com.estimote.sdk;

public class Region {

    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.major = major;
        this.minor = minor;
    }

    boolean covers(int beaconMajor, int beaconMinor) {
        return (major == null || major == beaconMajor) && (minor == null || minor == beaconMinor);
    }
}
