/*
 * Parses a reply payload into a result code and the remaining value bytes, or builds a response
 * from a code alone with empty data.
 */
package com.ellevio.lib.protocol;

import com.ellevio.lib.types.ResultCode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A reply: the result code, then the value. On the wire the result code is 4 hex digits in ASCII.
 */
public class Response {

    private static final int RES_CODE_LENGTH = 4;

    private final ResultCode mCode;
    private final byte[] mData;

    public Response(ResultCode code) {
        mCode = code;
        mData = new byte[0];
    }

    /**
     * @param payload The bytes between the sub code and CR LF
     * @throws IllegalArgumentException If the payload holds no valid result code
     */
    public Response(byte[] payload) {
        // A null payload, or one of three bytes or fewer, is rejected before any code is read.
        if (payload == null || payload.length < RES_CODE_LENGTH) {
            throw new IllegalArgumentException("Not enough response length");
        }
        String code = new String(payload, 0, RES_CODE_LENGTH, StandardCharsets.US_ASCII);
        // Checked first, so parseInt cannot fail: "001A" passes and gives ResultCode.valueOf(26),
        // while "00G1" throws.
        if (!code.matches("[0-9A-Fa-f]{4}")) {
            throw new IllegalArgumentException("Invalid result code [" + code + "]");
        }
        mCode = ResultCode.valueOf(Integer.parseInt(code, 16));
        // A payload of exactly four bytes leaves the data empty, never null.
        mData = Arrays.copyOfRange(payload, RES_CODE_LENGTH, payload.length);
    }

    public ResultCode getCode() {
        return mCode;
    }

    public byte[] getData() {
        return mData;
    }
}
