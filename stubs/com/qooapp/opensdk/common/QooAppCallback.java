// Stand-in for the QooApp OpenSDK's QooAppCallback (result of initialize and logout).
package com.qooapp.opensdk.common;

/**
 * Success with the SDK's response text, or an error message.
 */
public interface QooAppCallback {
    void onSuccess(String response);

    void onError(String error);
}
