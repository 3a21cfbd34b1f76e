// Stand-in for the Zebra Link-OS SDK (not served by any registry): a printer found in range.
package com.zebra.sdk.printer.discovery;

import java.util.HashMap;
import java.util.Map;

public class DiscoveredPrinter {

    public final String address;
    private final Map<String, String> discoveryData = new HashMap<>();

    public DiscoveredPrinter(String address, String friendlyName) {
        this.address = address;
        discoveryData.put("FRIENDLY_NAME", friendlyName);
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryData;
    }
}
