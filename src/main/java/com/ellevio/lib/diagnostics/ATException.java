/*
 * Carries a ResultCode as a checked exception; the message is the code's text, or "null" for a
 * null code.
 */
package com.ellevio.lib.diagnostics;

import com.ellevio.lib.types.ResultCode;

public class ATException extends Exception {

    private final ResultCode mCode;

    public ATException(ResultCode code) {
        super(String.valueOf(code));
        mCode = code;
    }

    public ResultCode getCode() {
        return mCode;
    }
}
