// Stand-in for the Zebra Link-OS SDK (not served by any registry): a failed printer connection.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
