package com.selvinex.sdk.base;

/**
 * Receives a plug-in result: the result code and the JSON envelope built by ReturnData.
 */
public interface ISDKCallback {
    void onResult(int code, String msg);
}
