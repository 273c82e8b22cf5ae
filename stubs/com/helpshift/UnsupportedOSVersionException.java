// Stand-in for the Helpshift SDK X's UnsupportedOSVersionException, thrown by Helpshift.install on
// an Android version the SDK does not support.
package com.helpshift;

/**
 * The device's Android version is too old for the support SDK.
 */
public class UnsupportedOSVersionException extends Exception {
    public UnsupportedOSVersionException(String message) {
        super(message);
    }
}
