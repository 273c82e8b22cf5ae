/*
 * Holds process-wide app info and session state in one singleton and turns that state into the
 * public bean shapes. Login JSON enters through parseLoginData, which either stores a new UserData
 * or merges fields into the existing one, records the login type, and fires the new-user analytics
 * and listener callbacks. parseBindData later replaces only the bind info. buildUserData and
 * buildBindInfo read the stored UserData at call time and return new objects.
 */
package session

import android.util.Log
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.QGRoleInfo
import com.qualazo.android.sdk.bean.QGUserBindInfo
import com.qualazo.android.sdk.bean.QGUserData
import com.qualazo.android.sdk.http.bean.FeedbackBean
import com.qualazo.android.sdk.http.bean.NoticeBean
import com.qualazo.android.sdk.http.bean.UserData
import com.qualazo.android.sdk.innerbean.BindInfo
import com.qualazo.android.sdk.innerbean.ThirdInfo
import com.qualazo.android.sdk.marking.bean.MarkingBean
import com.qualazo.android.sdk.utils.log.BBTLog
import com.google.gson.Gson
import analytics.Analytics
import account.AccountFeatureFlags
import account.LoginTypeStore

object QGDataManager {
    // ============ App info ============
    var config: AccountFeatureFlags = AccountFeatureFlags()
    var notices: List<NoticeBean> = emptyList()
    var userTerms: String = ""
    var privacyPolicy: String = ""
    var channel: String = ""
    var serverUrl: String = ""

    // ============ Session state ============
    var token: String? = null
    /**
     * Only this object can replace the reference, but the merge and parseBindData change fields of
     * the stored instance in place.
     */
    var userData: UserData? = null
        private set
    var loggedIn: Boolean = false
    var roleInfo: QGRoleInfo? = null
    var loginTips: String? = null
        /**
         * Set only when a login arrives with no stored user, so later merges keep the first
         * login's tips.
         */
        private set
    var marking: MarkingBean? = null
    var feedback: FeedbackBean? = null

    // ============ Convenience builders ============

    fun buildBindInfo(): QGUserBindInfo {
        // A missing user or bind info gives a default QGUserBindInfo, never null.
        val ui = userData ?: return QGUserBindInfo()
        val bindInfo = ui.bindInfo ?: return QGUserBindInfo()
        val info = QGUserBindInfo()
        // Each provider is copied only when its entry is non-null, so absent providers keep the
        // QGUserBindInfo defaults.
        bindInfo.bindFB?.let { info.bindFacebook = it.isBind; info.fbAccountName = it.otherAccountName }
        bindInfo.bindGoogle?.let { info.bindGoogle = it.isBind; info.googleAccountName = it.otherAccountName }
        bindInfo.bindEmail?.let { info.bindEmail = it.isBind; info.emailAccountName = it.otherAccountName }
        bindInfo.bindVK?.let { info.bindVk = it.isBind; info.vkAccountName = it.otherAccountName }
        bindInfo.bindPlay?.let { info.bindPlay = it.isBind; info.playAccountName = it.otherAccountName }
        bindInfo.bindLine?.let { info.bindLine = it.isBind; info.lineAccountName = it.otherAccountName }
        bindInfo.bindTwitter?.let { info.bindTwitter = it.isBind; info.twitterAccountName = it.otherAccountName }
        bindInfo.bindNaver?.let { info.bindNaver = it.isBind; info.naverAccountName = it.otherAccountName }
        // This entry copies only the bind flag, with no account name.
        bindInfo.bd94hi?.let { info.bind94Hi = it.isBind }
        bindInfo.bdTapTap?.let { info.bindTapTap = it.isBind; info.tapTapAccountName = it.otherAccountName }
        bindInfo.bdPPID?.let { info.bindPPID = it.isBind; info.ppidAccountName = it.otherAccountName }
        bindInfo.signApple?.let { info.bindApple = it.isBind; info.appleAccountName = it.otherAccountName }
        return info
    }

    fun buildUserData(): QGUserData? {
        val ui = userData ?: return null
        val qg = QGUserData()
        qg.uid = ui.uid
        // The display uid comes from the nickname, not from uid.
        qg.displayUid = ui.nickName
        qg.userName = ui.username
        qg.token = ui.token
        qg.isGuest = ui.isGuest
        qg.isNewUser = ui.isNewUser
        qg.isPreReg = ui.isPreRegister
        val ot = ui.openType
        // Without a usable open type, guests report "4" and everyone else "1"
        if (ot.isNullOrEmpty() || ui.openType == "0") {
            qg.openType = if (ui.isGuest) "4" else "1"
        } else {
            // Any other non-empty value, such as "2", passes through unchanged; "0" for a
            // non-guest becomes "1".
            qg.openType = ot
        }
        return qg
    }

    /**
     * An empty token counts as no session, the same as a null token.
     */
    fun hasValidSession(): Boolean = userData != null && token?.isNotEmpty() == true

    /**
     * Token, loginTips, marking, feedback and the app info survive this, and hasValidSession turns
     * false only because userData is cleared.
     */
    fun clear() {
        userData = null
        loggedIn = false
        roleInfo = null
    }

    fun parseLoginData(dataStr: String, loginType: Int?): Boolean {
        return try {
            var parsed: UserData? = Gson().fromJson(dataStr, UserData::class.java)
            if (parsed != null) {
                // The token is replaced only when the payload carries one; otherwise the earlier
                // token stays.
                parsed.token?.let { token = it }
                BBTLog.i("login success, start parseUserData")
                if (userData == null) {
                    BBTLog.i("login success, start parseUserData, new login user")
                    userData = parsed
                    loginTips = parsed.tips
                } else {
                    BBTLog.i("login success, start parseUserData, old login user temp")

                    // The merge keeps the existing object. bindInfo, nickName and openType are
                    // overwritten only when non-null in the payload, while isGuest, uid, username
                    // and age are always copied. Tips, token and isNewUser on the stored object
                    // are not updated.
                    userData?.let {
                        BBTLog.i("login success, start parseUserData, old login user")
                        parsed.bindInfo?.let { bind -> it.bindInfo = bind }
                        it.isGuest = parsed.isGuest
                        it.uid = parsed.uid
                        it.username = parsed.username
                        it.age = parsed.age
                        parsed.nickName?.let { nick -> it.nickName = nick }
                        parsed.openType?.let { ot -> it.openType = ot }
                    }
                }
            }
            // This runs even when the parse gave null, so the login type can change without any
            // user data.
            if (loginType != null) {
                LoginTypeStore.setLoginType(loginType)
            }
            // This reads the stored user, so after a merge the new-user flag comes from the
            // earlier login, not from this payload.
            if (userData?.isNewUser == true) {
                userData?.let {
                    val uid = it.uid
                    val name = it.username
                    val openType = it.openType
                    Log.d("QGDataManager", "new User:$uid $openType")
                    // A null openType is sent as the string "null".
                    Analytics.onNewUser(uid, name, ""+openType)
                    if (SdkCore.getInstance().getNewUserListener() != null) {
                        SdkCore.getInstance().getNewUserListener().succeed(uid, name)
                    }
                }

            }
            true
        } catch (e: Exception) {
            // Any exception returns false, but state changed before the failure is not rolled
            // back.
            Log.w("QGDataManager", "parseLoginData " + e.message)
            false
        }
    }

    fun parseBindData(dataStr: String) {
        try {
            val bindInfo = Gson().fromJson(dataStr, BindInfo::class.java)
            // Replaces the whole bind info; nothing happens when no user is stored or the parse
            // gives null.
            if (bindInfo != null) userData?.bindInfo = bindInfo
        } catch (e: Exception) {
            Log.w("QGDataManager", "parseBindData " + e.message)
        }
    }
}
