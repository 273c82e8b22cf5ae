package com.qualazo.android.sdk.listener;

/**
 * The outcome of a share.
 */
public interface ShareCallBack {
    void onSuccess();

    void onError(String msg);
}
