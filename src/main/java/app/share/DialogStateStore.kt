package app.share

import android.content.Context
import android.content.SharedPreferences

/**
 * Boolean flags kept across launches, such as whether a one-time dialog was shown.
 */
class DialogStateStore private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("dialog_state", Context.MODE_PRIVATE)

    fun isShown(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun setShown(key: String, shown: Boolean) {
        prefs.edit().putBoolean(key, shown).apply()
    }

    companion object {
        private var store: DialogStateStore? = null

        /**
         * Null until the SDK has its context (AppContext.get()).
         */
        val instance: DialogStateStore?
            @Synchronized get() {
                if (store == null) {
                    AppContext.get()?.let { store = DialogStateStore(it) }
                }
                return store
            }
    }
}
