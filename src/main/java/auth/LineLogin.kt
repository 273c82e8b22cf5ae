/*
 * Runs LINE sign-in via a SignInFlow under request code 9004; setup keeps the fallback activity
 * and callback.
 */
package auth

import android.app.Activity
import android.content.Intent

/**
 * LINE Login; reports openType "11".
 */
class LineLogin {
    private val flow = SignInFlow("11", 9004)

    fun setup(activity: Activity, callback: LoginCallback) {
        flow.activity = activity
        flow.callback = callback
    }

    /**
     * Null falls back to setup's activity.
     */
    fun startLogin(activity: Activity?) = flow.start(activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = flow.onActivityResult(requestCode, resultCode, data)
}
