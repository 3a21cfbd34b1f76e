// Stand-in for the Zebra Link-OS SDK (not served by any registry): discovery callbacks.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
