package auth

import android.app.Activity
import android.content.Intent

/**
 * A login kind with no entry on the screen: it keeps what it is given and starts no sign-in, so
 * every result it is handed belongs to another provider.
 */
class ExtraLogin {
    private var activity: Activity? = null
    private var callback: LoginCallback? = null

    fun setup(activity: Activity, callback: LoginCallback) {
        this.activity = activity
        this.callback = callback
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
