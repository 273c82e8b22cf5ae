package app.share

import android.content.Context

/**
 * Resolves resource names in the app's own package.
 */
object ResourceUtils {
    /**
     * 0 when no resource of that type has the name.
     */
    @JvmStatic
    fun getResourceId(context: Context, type: String, name: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
