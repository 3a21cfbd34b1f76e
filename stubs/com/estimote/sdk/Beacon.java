// Stand-in for the Estimote beacon SDK (not served by any registry): one beacon as a scan sees it.
package com.estimote.sdk;

public class Beacon {

    private final int major;
    private final int minor;
    private final int rssi;

    public Beacon(int major, int minor, int rssi) {
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }
}
