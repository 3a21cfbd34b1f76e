// Stand-in for the Zebra Link-OS SDK (not served by any registry): a connection to a printer.
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
