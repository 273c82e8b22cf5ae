package com.selvinex.sdk.impl;

import com.selvinex.sdk.model.ReturnData;

/**
 * The pay plug-in base, and the pay plug-in when no channel is configured: every pay fails with
 * code 11.
 */
public class SimpleDefaultPay {

    public void pay(String payData) {
        ReturnData.setResultFailed(11, "pay not supported");
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
