package tracking

import account.LoginTypeStore
import com.qualazo.android.sdk.bean.ThirdUserInfo
import session.QGDataManager

/**
 * Clears what the SDK remembers of a sign-in, so the next login starts fresh.
 */
object Session {
    fun resetFacebook() {
        val info = ThirdUserInfo()
        info.setFBUid("")
        info.setFBUserName("")
    }

    fun resetGoogle() {
        ThirdUserInfo().setGoogleUid("")
    }

    /**
     * Drops the token and the saved login, which QGDataManager.clear() keeps.
     */
    fun clearSession() {
        QGDataManager.token = null
        LoginTypeStore.clear()
    }
}
