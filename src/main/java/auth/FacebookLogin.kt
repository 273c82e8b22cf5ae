/*
 * Runs Facebook sign-in through a SignInFlow under request code 9002, answering the set callback.
 */
package auth

import android.app.Activity
import android.content.Intent

/**
 * Facebook Login; reports openType "6".
 */
class FacebookLogin {
    private val flow = SignInFlow("6", 9002)

    fun setCallback(callback: LoginCallback) {
        flow.callback = callback
    }

    /**
     * A null activity starts nothing here.
     */
    fun start(activity: Activity?) = flow.start(activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = flow.onActivityResult(requestCode, resultCode, data)
}
