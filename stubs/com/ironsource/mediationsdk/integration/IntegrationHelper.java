// Stand-in for the IronSource SDK's IntegrationHelper. validateIntegration logs that no ad network
// adapters are present and counts the calls in the public static `validations`.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Checks the mediation setup and logs the result.
 */
public final class IntegrationHelper {

    /** How many times validateIntegration was called. */
    public static int validations;

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        validations++;
        Log.i("IntegrationHelper", "IronSource stand-in: no ad network adapters, "
                + (activity == null ? "no activity" : activity.getClass().getName()));
    }
}
