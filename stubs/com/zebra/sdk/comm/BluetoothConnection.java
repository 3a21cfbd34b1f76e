// Stand-in for the Zebra Link-OS SDK (not served by any registry). There is no printer here: the
// bytes a print job writes to a printer's MAC address are appended to the file output(mac), in the
// folder named by the system property zebra.printer.dir (the temp folder when it is unset).
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BluetoothConnection implements Connection {

    private final String macAddress;
    private OutputStream out;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public static File output(String macAddress) {
        String dir = System.getProperty("zebra.printer.dir", System.getProperty("java.io.tmpdir"));
        return new File(dir, "zebra-" + String.valueOf(macAddress).replace(':', '-') + ".prn");
    }

    @Override
    public void open() throws ConnectionException {
        if (macAddress == null || macAddress.trim().isEmpty()) {
            throw new ConnectionException("No printer address");
        }
        try {
            out = new FileOutputStream(output(macAddress), true);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (out == null) {
            throw new ConnectionException("Connection is not open");
        }
        try {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } finally {
            out = null;
        }
    }
}
