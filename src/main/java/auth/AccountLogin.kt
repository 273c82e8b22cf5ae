package auth

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The SDK's own account login. The login screen hands it its activity and callback (both held
 * weakly); the account form itself logs in through the screen's LoginController.
 */
object AccountLogin {
    private var activity: WeakReference<Activity>? = null
    private var callback: WeakReference<LoginCallback>? = null

    fun setup(activity: Activity, callback: LoginCallback) {
        this.activity = WeakReference(activity)
        this.callback = WeakReference(callback)
    }
}
