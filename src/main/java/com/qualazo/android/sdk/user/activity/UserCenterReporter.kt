package com.qualazo.android.sdk.user.activity

import analytics.Analytics

/**
 * Reports when the account centre is shown and when it comes back to the front.
 */
object UserCenterReporter {
    fun reportEnter() {
        Analytics.logEvent("sdk_usercenter_show", null)
    }

    fun reportResume() {
        Analytics.logEvent("sdk_usercenter_resume", null)
    }
}
