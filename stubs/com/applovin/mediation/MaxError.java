// Stand-in for AppLovin MAX's MaxError (an error code and message).
package com.applovin.mediation;

/**
 * Why a load or a display failed.
 */
public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
