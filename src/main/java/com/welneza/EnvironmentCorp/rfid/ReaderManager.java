/*
 * Holds one process-wide reader and the address it was made for, behind synchronized static
 * methods so every screen sees the same one. The four-argument getReader either reuses the kept
 * reader for the same address, or builds a Bluetooth transport and picks a reader class from the
 * device name's prefix. It then destroys the old reader and keeps the new one. The no-argument
 * getReader only returns what is kept.
 */
package com.welneza.EnvironmentCorp.rfid;

import com.ellevio.lib.atx88.AT188Reader;
import com.ellevio.lib.atx88.AT288Reader;
import com.ellevio.lib.atx88.AT388Reader;
import com.ellevio.lib.atx88.ATRFPrismaReader;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.transport.ATransportBluetooth;
import com.ellevio.lib.transport.types.ConnectType;

/**
 * Keeps the one reader of the app. The home screen makes it from the saved device; the other
 * screens take the kept one.
 */
public class ReaderManager {

    /**
     * Null until the first successful build. mAddress is set alongside it and is only read to
     * recognise the same device.
     */
    private static ATEAReader mReader = null;
    private static String mAddress = null;

    /**
     * Makes the reader for a device, told by its Bluetooth name, and keeps it in place of the one
     * kept before (which is destroyed). For the device it already keeps (same address) it hands
     * back the kept reader.
     *
     * @param type    How the device is reached; only Bluetooth is served
     * @param devName The device name (AT188, AT288, AT388 or RF Prisma ...)
     * @param devAddr The device address
     * @param connect true to start connecting at once
     * @return The reader, or null for a device or link that no reader serves
     */
    public static synchronized ATEAReader getReader(ConnectType type, String devName, String devAddr, boolean connect) {
        ATransport transport;
        ATEAReader reader;

        if (type != ConnectType.Bluetooth) {
            return null;
        }
        // Reuse is keyed on address alone, so a new name for a kept address still returns the old
        // reader. For example, asking for an AT288 at an address kept as AT188 hands back the
        // AT188 reader.
        if (mReader != null && devAddr.equals(mAddress)) {
            if (connect) {
                mReader.connect();
            }
            return mReader;
        }
        transport = new ATransportBluetooth(devName, devAddr);

        if (devName.startsWith("AT188")) {
            reader = new AT188Reader(transport);
        } else if (devName.startsWith("AT288")) {
            reader = new AT288Reader(transport);
        } else if (devName.startsWith("AT388")) {
            reader = new AT388Reader(transport);
        } else if (devName.startsWith("RF Prisma")) {
            reader = new ATRFPrismaReader(transport);
        } else {
            // An unknown name returns before anything kept changes, so the old reader stays kept
            // and connected.
            return null;
        }

        // The old reader is destroyed only after a match is found, so the kept reader is replaced,
        // never just dropped.
        if (mReader != null) {
            mReader.destroy();
        }
        mReader = reader;
        mAddress = devAddr;

        if (connect) {
            reader.connect();
        }
        return reader;
    }

    /**
     * @return The kept reader, or null if none was made
     */
    public static synchronized ATEAReader getReader() {
        return mReader;
    }
}
