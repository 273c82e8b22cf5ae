/*
 * Runs a QooApp SDK flow that ends in a logout. It returns quietly when the SDK is absent, logs
 * out at once when already marked logged in, and otherwise initializes first. The shared listener
 * hears only a successful logout.
 */
package auth

import android.app.Activity
import android.util.Log
import com.qooapp.opensdk.QooAppOpenSDK
import com.qooapp.opensdk.common.QooAppCallback
import java.lang.ref.WeakReference

object LoginManager {

    private var loggedIn = false
    private var loginPending = false

    private var listenerRef: WeakReference<LoginListener>? = null

    @JvmStatic
    fun setLoggedIn(value:Boolean):Unit{
        loggedIn = value
    }

    @JvmStatic
    fun getListenerRef(): WeakReference<LoginListener>?{
        return listenerRef
    }

    fun login(context: Activity, listener: LoginListener):Unit{
        // Each call replaces the stored listener, so only the latest caller is told of the result.
        listenerRef = WeakReference(listener)
        loginPending = false
        try {
            // Probing for the class lets the method return before any SDK type is touched when the
            // library is missing.
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (e: java.lang.Exception){
            Log.w("QGQooLoginManager","ex ${e.message}")
            return
        }

        // Nothing shown here resets loggedIn after a logout, so later calls skip initialization.
        if(loggedIn){//先退出
            QooAppOpenSDK.getInstance().logout(LogoutCallback(), context)
        } else {
            QooAppOpenSDK.initialize(InitCallback(context), context)
        }
    }

    class InitCallback(private val activity:Activity) : QooAppCallback{

        override fun onSuccess(response: String) {
            Log.d("QGQooLoginManager","init onSuccess")
            setLoggedIn(true)
            QooAppOpenSDK.getInstance().logout(
                LogoutCallback(),activity
            )
        }

        /**
         * After an init failure, no logout runs and the listener is never called.
         */
        override fun onError(error: String) {
            Log.d("QGQooLoginManager","onError $error")
        }

    }

    class LogoutCallback : QooAppCallback {

        override fun onSuccess(response: String?) {
            Log.d("QGQooLoginManager", "qooAppLogout onSuccess")
            // If the listener was collected, nobody is notified.
            getListenerRef()?.get()?.onLogoutSuccess()
        }

        override fun onError(error: String?) {
            Log.w("QGQooLoginManager","qooAppLogout error $error")
        }
    }

}
