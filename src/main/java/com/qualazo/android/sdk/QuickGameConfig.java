/*
 * Lazily created shared entry point whose single method passes a pay-close callback to the
 * OrderManager singleton's setter, so the callback is held by that object rather than here.
 */
package com.qualazo.android.sdk;

import com.qualazo.android.sdk.listener.PayCloseCallback;

import app.pay.model.OrderManager;

public class QuickGameConfig {

    private static QuickGameConfig instance;

    public static QuickGameConfig getInstance() {
        // Same double-checked creation as the other managers: the lock is taken only while
        // instance is still null.
        if (null == instance) {
            synchronized (QuickGameConfig.class) {
                if (null == instance) {
                    instance = new QuickGameConfig();
                }
            }
        }
        return instance;
    }

    public void setPayCloseCallback(PayCloseCallback callback) {
        OrderManager.getInstance().setPayCloseCallback(callback);
    }
}
