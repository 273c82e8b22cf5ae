package auth

import android.app.Activity

/**
 * A login kind the screen prepares but never starts; it only keeps what it is given.
 */
class OtherLogin {
    private var activity: Activity? = null
    private var callback: LoginCallback? = null

    fun setup(activity: Activity, callback: LoginCallback) {
        this.activity = activity
        this.callback = callback
    }
}
