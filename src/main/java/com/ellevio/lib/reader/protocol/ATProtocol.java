/*
 * Base of the framing layer over a transport. send() returns the matching reply as a Response
 * after waiting up to a timeout, while post() writes a packet without waiting for a reply. start()
 * and stop() bracket its use by the device.
 */
package com.ellevio.lib.reader.protocol;

import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;

/**
 * Frames requests to the device over a transport and matches its replies.
 */
public abstract class ATProtocol {

    protected String TAG = "ATProtocol";

    protected ATransport mTransport;

    public ATProtocol(ATransport transport) {
        mTransport = transport;
    }

    public ATransport getTransport() {
        return mTransport;
    }

    public abstract boolean start();

    public abstract void stop();

    public abstract ResultCode post(byte[] data);

    public abstract ResultCode post(byte cmd, byte sub, byte[] data);

    public abstract Response send(byte cmd, byte sub, byte[] data, int timeout);

    public abstract void post(short cmd, byte sub, byte[] data, int timeout);
}
