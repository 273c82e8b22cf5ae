/*
 * Shows which third-party accounts the user has linked, and lets the user bind, unbind or change a
 * password from one screen. initData reads the bind info from QGDataManager.userData, fills each
 * provider row through bindAccountItem, then shows or hides the rows by AccountFeatureFlags, and
 * finally calls updateBackground, which reads those visibilities and so must run last. The paused
 * flag makes onResume run initData again after a pause, so the rows are rebuilt from the current
 * user data. A row's tap goes to onBindOrUnbindClick or onChangePasswordClick, depending on that
 * row's bind state.
 */
package account.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.share.BindEmailHelper
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.activity.HWModifyPwActivity
import com.qualazo.android.sdk.base.LoadingFragment
import com.qualazo.android.sdk.innerbean.ThirdInfo
import account.AccountFeatureFlags
import session.QGDataManager
import com.qualazo.android.sdk.SDKConfig as SdkConfig

class AccountBindingFragment : LoadingFragment() {

    /**
     * The row containers are looked up in initData so that the visibility pass and
     * updateBackground can reach them. They stay null until initData runs with a view, and the
     * cdkey row has no bind item of its own.
     */
    private var googleLayout: LinearLayout? = null
    private var taptapLayout: LinearLayout? = null
    private var naverLayout: LinearLayout? = null
    private var facebookLayout: LinearLayout? = null
    private var appleLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null
    private var cdkeyLayout: LinearLayout? = null
    private var twitterLayout: LinearLayout? = null
    private var lineLayout: LinearLayout? = null
    private var vkLayout: LinearLayout? = null
    private var playLayout: LinearLayout? = null

    /**
     * This flag is set on every onPause and never cleared, so every onResume after the first pause
     * runs initData again. The first onResume after creation does not.
     */
    private var paused: Boolean = false

    /**
     * Fills one provider row in two passes. The first pass sets the label and the default action:
     * unbind for a bound account, bind otherwise, with both going to onBindOrUnbindClick. A null
     * thirdBindInfo counts as unbound. The second pass then overrides bound rows, so it must come
     * after the default listener is set. For example, a bound account named "ann" gives the label
     * "Google ( ann )".
     */
    @SuppressLint("SetTextI18n")
    private fun bindAccountItem(
        thirdName: String,
        thirdBindInfo: ThirdInfo?,
        infoTv: TextView?,
        bindTv: TextView?,
    ) {
        infoTv?.setText(thirdName)
        if (thirdBindInfo?.isBind == true) {
            if (!thirdBindInfo.otherAccountName.isBlank()) {
                infoTv?.setText("$thirdName ( ${thirdBindInfo.otherAccountName} )")
            }
            bindTv?.setText(getString(R.string.hw_accountCenter_unbind))
        } else {
            bindTv?.setText(getString(R.string.hw_accountCenter_bind))
        }
        bindTv?.setOnClickListener {
            onBindOrUnbindClick(thirdBindInfo, it)
        }

        if (thirdBindInfo?.isBind == true) {
            // The bid is compared by its string form. A bound row whose bid reads "1" gets the
            // change-password action instead of unbind, and AccountSettingsFragment uses the same
            // test.
            if (thirdBindInfo.bid.toString() == "1") {
                bindTv?.setText(R.string.hw_accountCenter_changePassword)
                bindTv?.setOnClickListener {
                    onChangePasswordClick(it)
                }
            } else if (SdkConfig.getInstance().showBindDone) {
                bindTv?.setText(R.string.hw_accountCenter_bind_ed)
                bindTv?.setOnClickListener(null)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.yq_fragment_accountbinding

    /**
     * All view lookups happen in initData instead, so they are repeated on each rerun from
     * onResume.
     */
    override fun initViews(view: View) {

    }

    override fun initData() {
        // When bindInfo is null, every row gets a null ThirdInfo and shows the bind action.
        val userBindInfoBean = QGDataManager.userData?.bindInfo
        // With no view, the lookups and row filling are skipped, and the layouts keep their
        // previous values, which are null at first. The visibility lines below then do nothing,
        // because of the safe calls.
        view?.let { view ->
            googleLayout = view.findViewById(R.id.accountCenter_google)
            taptapLayout = view.findViewById(R.id.accountCenter_taptap)
            naverLayout = view.findViewById(R.id.accountCenter_naver)
            facebookLayout = view.findViewById(R.id.accountCenter_facebook)
            appleLayout = view.findViewById(R.id.accountCenter_apple)
            emailLayout = view.findViewById(R.id.accountCenter_email)
            cdkeyLayout = view.findViewById(R.id.accountCenter_cdkey)
            twitterLayout = view.findViewById(R.id.accountCenter_twitter)
            lineLayout = view.findViewById(R.id.accountCenter_line)
            vkLayout = view.findViewById(R.id.accountCenter_vk)
            playLayout = view.findViewById(R.id.accountCenter_play)
            bindAccountItem(
                getString(R.string.hw_accountCenter_email),
                userBindInfoBean?.bindEmail,
                view.findViewById(R.id.tv_email),
                view.findViewById(R.id.tv_email_bind)
            )
            bindAccountItem(
                "Google",
                userBindInfoBean?.bindGoogle,
                view.findViewById(R.id.tv_googleplus),
                view.findViewById(R.id.tv_googleplus_bind)
            )
            bindAccountItem(
                "Facebook",
                userBindInfoBean?.bindFB,
                view.findViewById(R.id.tv_facebook),
                view.findViewById(R.id.tv_facebook_bind)
            )
            bindAccountItem(
                "Apple",
                userBindInfoBean?.signApple,
                view.findViewById(R.id.tv_apple),
                view.findViewById(R.id.tv_apple_bind)
            )
            bindAccountItem(
                "Naver",
                userBindInfoBean?.bindNaver,
                view.findViewById(R.id.tv_naver),
                view.findViewById(R.id.tv_naver_bind)
            )
            bindAccountItem(
                "Twitter",
                userBindInfoBean?.bindTwitter,
                view.findViewById(R.id.tv_twitter),
                view.findViewById(R.id.tv_twitter_bind)
            )
            bindAccountItem(
                "Line",
                userBindInfoBean?.bindLine,
                view.findViewById(R.id.tv_line),
                view.findViewById(R.id.tv_line_bind)
            )
            bindAccountItem(
                "VK",
                userBindInfoBean?.bindVK,
                view.findViewById(R.id.tv_vk),
                view.findViewById(R.id.tv_vk_bind)
            )
            bindAccountItem(
                "Play Game",
                userBindInfoBean?.bindPlay,
                view.findViewById(R.id.tv_play),
                view.findViewById(R.id.tv_play_bind)
            )
            bindAccountItem(
                "TapTap",
                userBindInfoBean?.bdTapTap,
                view.findViewById(R.id.tv_taptap),
                view.findViewById(R.id.tv_taptap_bind)
            )
        }

        // Each row is shown only when its flag allows it. The email row uses the inverted flag
        // hideEmailRow, so it is visible unless that flag is set.
        googleLayout?.visibility = if (AccountFeatureFlags.isGoogleEnabled) View.VISIBLE else View.GONE
        facebookLayout?.visibility = if (AccountFeatureFlags.isFacebookEnabled) View.VISIBLE else View.GONE
        twitterLayout?.visibility = if (AccountFeatureFlags.isTwitterEnabled) View.VISIBLE else View.GONE
        lineLayout?.visibility = if (AccountFeatureFlags.isLineEnabled) View.VISIBLE else View.GONE
        appleLayout?.visibility = if (AccountFeatureFlags.isAppleEnabled) View.VISIBLE else View.GONE
        naverLayout?.visibility = if (AccountFeatureFlags.showNaverRow) View.VISIBLE else View.GONE
        emailLayout?.visibility = if (AccountFeatureFlags.hideEmailRow) View.GONE else View.VISIBLE
        cdkeyLayout?.visibility = if (AccountFeatureFlags.showCdKeyRow) View.VISIBLE else View.GONE
        vkLayout?.visibility = if (AccountFeatureFlags.showVkRow) View.VISIBLE else View.GONE
        playLayout?.visibility = if (AccountFeatureFlags.showPlayRow) View.VISIBLE else View.GONE
        taptapLayout?.visibility = if (AccountFeatureFlags.showTaptapRow) View.VISIBLE else View.GONE

        // This call must follow the visibility pass, because updateBackground decides by the
        // visibilities set just above.
        updateBackground()
    }

    // The last visible entry gets a transparent background, unless Play Game is shown.
    private fun updateBackground() {
        // The rows are checked in a fixed order: Play, Line, Twitter, Apple, Facebook, Google. The
        // first visible one decides the outcome. For example, if Play and Line are hidden but
        // Twitter is visible, only Twitter turns transparent. The Naver, email, cdkey, VK and
        // TapTap rows are never considered.
        if (playLayout?.visibility == View.VISIBLE) {
            return
        }
        if (lineLayout?.visibility == View.VISIBLE) {
            lineLayout?.setBackgroundColor(resources.getColor(R.color.qg_activity_bg_transparent))
            return
        }
        if (twitterLayout?.visibility == View.VISIBLE) {
            twitterLayout?.setBackgroundColor(resources.getColor(R.color.qg_activity_bg_transparent))
            return
        }
        if (appleLayout?.visibility == View.VISIBLE) {
            appleLayout?.setBackgroundColor(resources.getColor(R.color.qg_activity_bg_transparent))
            return
        }
        if (facebookLayout?.visibility == View.VISIBLE) {
            facebookLayout?.setBackgroundColor(resources.getColor(R.color.qg_activity_bg_transparent))
            return
        }
        if (googleLayout?.visibility == View.VISIBLE) {
            googleLayout?.setBackgroundColor(resources.getColor(R.color.qg_activity_bg_transparent))
            return
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // This check skips the initial resume, because initData already ran during setup.
        if (paused) {
            initData()
        }
    }

    /**
     * Passes the row's current bound state and the bid text to BindEmailHelper. When thirdInfo is
     * null, the helper receives false and the text "null", since toString on a null receiver
     * yields that string.
     */
    private fun onBindOrUnbindClick(thirdInfo: ThirdInfo?, view: View) {
        BindEmailHelper.bindEmail(
            requireActivity(),
            thirdInfo?.isBind == true,
            thirdInfo?.bid.toString()
        )
    }

    /**
     * Only reached from bound rows whose bid reads "1".
     */
    private fun onChangePasswordClick(view: View) {
        startActivity(Intent(requireActivity(), HWModifyPwActivity::class.java))
    }

}
