// Stand-in for the Zebra Link-OS SDK (not served by any registry). There is no radio here: the
// printers "in range" are those named by the system property zebra.printers, a comma-separated
// list of MAC=FriendlyName; discovery reports each of them on a worker thread, then finishes.
package com.zebra.sdk.printer.discovery;

import android.content.Context;

public class BluetoothDiscoverer {

    public static void findPrinters(Context context, final DiscoveryHandler handler) {
        final String inRange = System.getProperty("zebra.printers", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String entry : inRange.split(",")) {
                    String[] parts = entry.trim().split("=", 2);
                    if (!parts[0].isEmpty()) {
                        handler.foundPrinter(new DiscoveredPrinter(parts[0], parts.length > 1 ? parts[1] : ""));
                    }
                }
                handler.discoveryFinished();
            }
        }).start();
    }
}
