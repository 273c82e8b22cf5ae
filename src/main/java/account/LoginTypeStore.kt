package account

import android.content.Context
import android.content.SharedPreferences
import com.qualazo.android.sdk.SdkCore
import session.QGDataManager

/**
 * The last login, kept in SharedPreferences so the next start can log in with the saved token.
 */
object LoginTypeStore {
    private const val PREFS = "qg_last_login"

    class SavedLogin(val account: String?, val token: String?, val loginType: Int)

    private fun prefs(): SharedPreferences? =
        SdkCore.getInstance().context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Saves the login type with the current user name and token.
     */
    fun setLoginType(type: Int) {
        prefs()?.edit()
            ?.putInt("type", type)
            ?.putString("account", QGDataManager.userData?.username)
            ?.putString("token", QGDataManager.token)
            ?.apply()
    }

    /**
     * Null when no token is saved.
     */
    val savedLogin: SavedLogin?
        get() {
            val p = prefs() ?: return null
            val token = p.getString("token", null)
            if (token.isNullOrEmpty()) return null
            return SavedLogin(p.getString("account", null), token, p.getInt("type", 0))
        }

    fun clear() {
        prefs()?.edit()?.clear()?.apply()
    }
}
