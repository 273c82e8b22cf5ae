package com.qualazo.android.sdk.listener;

/**
 * Told when the third-party pay page closes.
 */
public interface PayCloseCallback {
    void onPayClose();
}
