/*
 * Forwards Twitter sign-in setup, its start and activity results to one SignInFlow kept for the
 * manager's life.
 */
package com.qualazo.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import auth.LoginCallback
import auth.SignInFlow

/**
 * Twitter/X sign-in; reports openType "10" with the OAuth token secret as appToken.
 */
class TwitterManager {
    private val flow = SignInFlow("10", 9003)

    /**
     * Each call overwrites the activity and callback the flow holds, so only the latest setup
     * receives results.
     */
    fun setup(activity: Activity, callback: LoginCallback) {
        flow.activity = activity
        flow.callback = callback
    }

    fun startLogin(activity: Activity?) = flow.start(activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = flow.onActivityResult(requestCode, resultCode, data)
}
