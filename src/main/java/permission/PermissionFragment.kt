/*
 * Runs a permission request through a fragment added to the caller's activity. start stores the
 * listener in a shared static slot and attaches the fragment, which calls PermissionHelper.request
 * once its activity exists. On a result with request code 199, it waits half a second and checks
 * with PermissionHelper.check. It then reports the boolean, clears the listener and removes
 * itself.
 */
package permission

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.qualazo.android.sdk.utils.log.BBTLog
import listener.PermissionResultListener

class PermissionFragment : Fragment() {
    companion object {
        /**
         * Holds one listener only; a second start before the result arrives replaces the first.
         */
        private var pendingListener: PermissionResultListener? = null
        fun start(activity: Activity, onPermissionResult: PermissionResultListener) {
            pendingListener = onPermissionResult
            activity.fragmentManager.beginTransaction()
                .add(PermissionFragment(), activity.localClassName)
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PermissionHelper.request(this)
        BBTLog.d("PermissionFragment：requestPermission")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 199) {
            // Give the system a moment to apply the permission before checking it
            Handler(Looper.getMainLooper()).postDelayed({
                // Skips reporting if the fragment was detached during the delay.
                val activity = this@PermissionFragment.activity ?: return@postDelayed
                val canDrawOverlays = PermissionHelper.check(activity)
                BBTLog.d("PermissionFragment onActivityResult: $canDrawOverlays")
                pendingListener?.onResult(canDrawOverlays)
                pendingListener = null
                fragmentManager.beginTransaction()
                    .remove(this@PermissionFragment)
                    .commitAllowingStateLoss()
            }, 500L)
        }
    }
}
