package permission

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * The overlay (draw over other apps) permission: the settings request and the check.
 */
object PermissionHelper {
    /**
     * Opens this app's overlay setting; the result comes back to the fragment under 199.
     */
    fun request(fragment: Fragment) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + fragment.activity.packageName)
        )
        fragment.startActivityForResult(intent, 199)
    }

    /**
     * Always true below Android 6, where the permission is granted at install.
     */
    fun check(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
