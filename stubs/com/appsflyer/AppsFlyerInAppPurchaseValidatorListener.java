// Stand-in for the AppsFlyer SDK's AppsFlyerInAppPurchaseValidatorListener (purchase validation
// results). The stand-in never calls it; a test may, through AppsFlyerLib.validatorListener.
package com.appsflyer;

/**
 * The outcome of an in-app purchase validation.
 */
public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
