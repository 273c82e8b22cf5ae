package account

import com.google.gson.Gson
import org.json.JSONObject

/**
 * The server's account features. An instance is the dynamic config of the init answer, held in
 * QGDataManager.config; the companion holds which login providers and account-centre rows are on.
 */
class AccountFeatureFlags {
    // "2", "3" or "4" pick the pay screen; see PayStartActivity
    var payMode = ""
    var thirdPays = ""
    var payConfig = PayConfig()
    var accountConfig = AccountConfig()
    var featureConfig = FeatureConfig()
    var userCenterConfig = UserCenterConfig()
    var registerConfig = RegisterConfig()

    class PayConfig {
        var isSinglePlay = false
    }

    /**
     * deleteAccountEntry is compared with the AccountConstants entries.
     */
    class AccountConfig {
        var dynamicCodeSwitch = 0
        var deleteAccountEntry = 0
    }

    class FeatureConfig {
        var vnTimeLimitEnabled = false
        var realNameMode = 0
        var simpleRealName = true
    }

    class UserCenterConfig {
        var isGuestShowBind = false
        var isGiftEnabled = false
        var isCustomerServiceEnabled = false
    }

    class RegisterConfig {
        var codeRequired = false
        var referralEnabled = false
    }

    /**
     * Guest login is on by default so the login screen is never empty.
     */
    companion object {
        var isGuestEnabled = true
        var isGoogleEnabled = false
        var isTwitterEnabled = false
        var isFacebookEnabled = false
        var isLineEnabled = false
        var isAppleEnabled = false
        var isGameCenterEnabled = false
        var isExtraEnabled = false

        var hideEmailRow = false
        var showNaverRow = false
        var showCdKeyRow = false
        var showVkRow = false
        var showPlayRow = false
        var showTaptapRow = false
        var sideRedeemMode = 0
        var sideFbShareMode = 0

        /**
         * Reads the server's init config: the instance fields by name, the provider switches from
         * "login" and the row switches from "bindRows". A missing switch keeps its value.
         */
        fun parse(data: JSONObject): AccountFeatureFlags {
            data.optJSONObject("login")?.let {
                isGuestEnabled = it.optBoolean("guest", isGuestEnabled)
                isGoogleEnabled = it.optBoolean("google", isGoogleEnabled)
                isTwitterEnabled = it.optBoolean("twitter", isTwitterEnabled)
                isFacebookEnabled = it.optBoolean("facebook", isFacebookEnabled)
                isLineEnabled = it.optBoolean("line", isLineEnabled)
                isAppleEnabled = it.optBoolean("apple", isAppleEnabled)
                isGameCenterEnabled = it.optBoolean("gameCenter", isGameCenterEnabled)
                isExtraEnabled = it.optBoolean("extra", isExtraEnabled)
            }
            data.optJSONObject("bindRows")?.let {
                hideEmailRow = it.optBoolean("hideEmailRow", hideEmailRow)
                showNaverRow = it.optBoolean("showNaverRow", showNaverRow)
                showCdKeyRow = it.optBoolean("showCdKeyRow", showCdKeyRow)
                showVkRow = it.optBoolean("showVkRow", showVkRow)
                showPlayRow = it.optBoolean("showPlayRow", showPlayRow)
                showTaptapRow = it.optBoolean("showTaptapRow", showTaptapRow)
                sideRedeemMode = it.optInt("sideRedeemMode", sideRedeemMode)
                sideFbShareMode = it.optInt("sideFbShareMode", sideFbShareMode)
            }
            return Gson().fromJson(data.toString(), AccountFeatureFlags::class.java)
        }
    }
}
