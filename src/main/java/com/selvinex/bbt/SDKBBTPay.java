/*
 * Payment plugin that passes each pay request string to the SDKBBTTools singleton, and reports
 * every method name as supported.
 */
package com.selvinex.bbt;

import android.app.Activity;

import com.selvinex.sdk.impl.SimpleDefaultPay;

public class SDKBBTPay extends SimpleDefaultPay {

    public SDKBBTPay(Activity activity){
    }

    @Override
    public void pay(String pay) {
        SDKBBTTools.getInstance().pay(pay);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
