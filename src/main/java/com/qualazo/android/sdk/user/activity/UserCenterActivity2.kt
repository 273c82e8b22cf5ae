/*
 * Shows the account center screen for the signed-in user: the display name, an avatar chosen by
 * login type, the role id and uid, and one row per third-party login with bind, unbind or
 * change-password actions. It also offers side entries for gifts, redeem codes, Facebook sharing
 * and customer service. onCreate closes the screen at once when QGDataManager holds no user;
 * otherwise it runs initView, initClickListeners and refreshViews in that order, then asks the
 * presenter to load user info. Later refreshes come from onActivityResult, onUserInfoUpdateEvent
 * and onNickNameChanged, and each one re-reads the shared QGDataManager state. The click handlers
 * live in the companion object and take the activity as an explicit argument.
 */
package com.qualazo.android.sdk.user.activity

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.account.UserCenterPresenter
import app.pay.model.OrderManager
import app.share.BindEmailHelper
import app.share.MetaDataReader
import event.UserInfoUpdateEvent
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.activity.HWModifyPwActivity
import com.qualazo.android.sdk.activity.HWWebViewActivity
import com.qualazo.android.sdk.innerbean.ThirdInfo
import com.qualazo.android.sdk.mvp.MvpBaseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import dialog.BindDialog
import heartbeat.ApiClient
import heartbeat.ApiException
import login.ActivityResultHelper
import account.AccountFeatureFlags
import org.json.JSONObject
import session.CustomerServiceManager
import session.QGDataManager
import com.qualazo.android.sdk.SDKConfig as SdkConfig
import java.net.URLEncoder
import java.util.Locale

class UserCenterActivity2 : MvpBaseActivity<UserCenterPresenter>(), UserCenterPresenter.UserCenterView {
    /**
     * View references stay null until initView runs, and any of them stays null if the layout
     * lacks that id, so every use checks for null first.
     */
    private var sideGiftLayout: LinearLayout? = null
    private var sideFbShareLayout: LinearLayout? = null
    private var sideRedeemLayout: LinearLayout? = null
    private var customServiceLayout: LinearLayout? = null
    private var trashLayout: LinearLayout? = null
    private var accountCenterLayout: LinearLayout? = null
    private var userHeadImage: ImageView? = null
    private var userNameText: TextView? = null
    private var bindStatusText: TextView? = null
    private var amountText: TextView? = null
    private var tvUserId: TextView? = null
    private var roleIdText: TextView? = null
    private var tvAccountCenterCopy: TextView? = null
    private var roleIdLayout: LinearLayout? = null
    private var googleplusLayout: LinearLayout? = null
    private var taptapLayout: LinearLayout? = null
    private var naverLayout: LinearLayout? = null
    private var facebookLayout: LinearLayout? = null
    private var appleLayout: LinearLayout? = null
    private var emailLayout: LinearLayout? = null
    private var cdKeyLayout: LinearLayout? = null
    private var twitterLayout: LinearLayout? = null
    private var lineLayout: LinearLayout? = null
    private var vkLayout: LinearLayout? = null
    private var playLayout: LinearLayout? = null
    private var logoutAccountText: TextView? = null
    private var cdKeyText: TextView? = null
    private var sideLayout: LinearLayout? = null
    private var sideUserLayout: LinearLayout? = null
    private var sideGameLayout: LinearLayout? = null

    /**
     * Callback for the BindDialog opened from onLogoutClicked. That handler hides
     * accountCenterLayout before showing the dialog, so every outcome here makes the panel visible
     * again.
     */
    class BindResultListener internal constructor(private val mActivity: UserCenterActivity2) : BindDialog.Callback {

        override fun onCancel() {
            if (mActivity.accountCenterLayout != null) {
                mActivity.accountCenterLayout!!.visibility = View.VISIBLE
            }
        }

        override fun onBindSuccess() {
            if (mActivity.accountCenterLayout != null) {
                mActivity.accountCenterLayout!!.visibility = View.VISIBLE
            }
        }

        override fun onLogout() {
            if (mActivity.accountCenterLayout != null) {
                mActivity.accountCenterLayout!!.visibility = View.VISIBLE
            }
            // A logout chosen inside the bind dialog also ends the session, using the game
            // activity rather than this screen.
            SdkCore.getInstance().logout(SdkCore.getInstance().getGameActivity())
        }
    }

    // Builds the redeem page URL: base64 JSON data plus an MD5 signature of the parameters.
    private fun buildRedeemCodeUrl(): String {
        Log.d("QGUserCenterAct", "start load RedeemCode.")
        // A failed put is swallowed, so the JSON may lack a key while the URL is still built.
        val data = JSONObject()
        try {
            data.put("productCode", QGDataManager.channel)
            data.put("uid", QGDataManager.userData?.uid)
        } catch (e: Exception) {
        }
        // The signed string joins productCode and uid in this fixed order and then appends a
        // constant suffix; uid goes through toString, so a missing user gives the text "null".
        val sign = MetaDataReader.getMD5Str("productCode=" + QGDataManager.channel + "&uid=" + QGDataManager.userData?.uid.toString() + "&YOUR_SIGN_KEY")
        val bytes = data.toString().toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the base64 text on one line, so no line breaks end up inside the query
        // parameter.
        val encoded = Base64.encode(bytes, Base64.NO_WRAP)
        // Base64 may contain '+', '/' and '=', which have meaning in a query string, so the data
        // is URL-encoded; for example "ab+/=" becomes "ab%2B%2F%3D". clientLang takes the device
        // language code, such as "en".
        return ApiClient.baseUrl + "/secent/uorderCent" + "?clientLang=" + Locale.getDefault().language + "&data=" + URLEncoder.encode(String(encoded, Charsets.UTF_8), "UTF-8") + "&sign=" + sign
    }

    /**
     * Re-applies every part of the UI that depends on the user, reading QGDataManager again each
     * time. It runs from onCreate, from onActivityResult for results other than 506, and from the
     * userinfo_update event.
     */
    private fun refreshViews() {
        updateUserName()
        // Each refresh sets a new listener, which replaces the previous one.
        if (cdKeyText != null) {
            this.cdKeyText!!.setOnClickListener { view ->
                onGetCdKeyClicked(this, view)
            }
        }
        if (emailLayout != null) {
            // The email row reads a hide flag, so its sense is the reverse of the other rows: true
            // means GONE.
            emailLayout!!.visibility = if (AccountFeatureFlags.hideEmailRow) View.GONE else View.VISIBLE
        }
        if (googleplusLayout != null) {
            googleplusLayout!!.visibility = if (AccountFeatureFlags.isGoogleEnabled) View.VISIBLE else View.GONE
        }
        if (facebookLayout != null) {
            facebookLayout!!.visibility = if (AccountFeatureFlags.isFacebookEnabled) View.VISIBLE else View.GONE
        }
        if (twitterLayout != null) {
            twitterLayout!!.visibility = if (AccountFeatureFlags.isTwitterEnabled) View.VISIBLE else View.GONE
        }
        if (lineLayout != null) {
            lineLayout!!.visibility = if (AccountFeatureFlags.isLineEnabled) View.VISIBLE else View.GONE
        }
        if (appleLayout != null) {
            appleLayout!!.visibility = if (AccountFeatureFlags.isAppleEnabled) View.VISIBLE else View.GONE
        }
        if (naverLayout != null) {
            naverLayout!!.visibility = if (AccountFeatureFlags.showNaverRow) View.VISIBLE else View.GONE
        }
        if (cdKeyLayout != null) {
            cdKeyLayout!!.visibility = if (AccountFeatureFlags.showCdKeyRow) View.VISIBLE else View.GONE
        }
        if (vkLayout != null) {
            vkLayout!!.visibility = if (AccountFeatureFlags.showVkRow) View.VISIBLE else View.GONE
        }
        if (playLayout != null) {
            playLayout!!.visibility = if (AccountFeatureFlags.showPlayRow) View.VISIBLE else View.GONE
        }
        if (taptapLayout != null) {
            taptapLayout!!.visibility = if(AccountFeatureFlags.showTaptapRow) View.VISIBLE else View.GONE
        }
        val userData = QGDataManager.userData
        // After the flags are applied, any signed-in non-guest loses the CD key row whatever
        // showCdKeyRow says; the flag only decides for guests.
        if (userData != null && !userData.isGuest) {
            if (cdKeyLayout != null) {
                cdKeyLayout!!.visibility = View.GONE
            }
        }
        // The avatar is chosen by comparing openType as a string. 8 gives Google, 6 Facebook, 16
        // Apple, 11 Line, 10 Twitter and 21 TapTap. Any other value falls through to the default
        // head, and so does a null user, which gives the string "null".
        if (QGDataManager.userData?.openType.toString() == "8") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.hw_googleplus)
            }
        } else if (QGDataManager.userData?.openType.toString() == "6") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.hw_facebook)
            }
        } else if (QGDataManager.userData?.openType.toString() == "16") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.apple_logo)
            }
        } else if (QGDataManager.userData?.openType.toString() == "11") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.hw_line)
            }
        } else if (QGDataManager.userData?.openType.toString() == "10") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.hw_twitter)
            }
        } else if (QGDataManager.userData?.openType.toString() == "21") {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.taptap_btn)
            }
        } else {
            if (userHeadImage != null) {
                userHeadImage!!.setImageResource(R.drawable.account_center_head_default)
            }
        }
        if (trashLayout != null) {
            // The listener is attached even when the visibility check below hides the row.
            trashLayout!!.setOnClickListener { view ->
                onTrashClicked(this, view)
            }
        }
        val isGuest = QGDataManager.userData?.isGuest
        // isGuest is a nullable Boolean, and `!= true` counts null as a non-guest. The trash row
        // therefore shows unless the user is a guest or the config hides it.
        if ((isGuest != true) && !SdkConfig.getInstance().hideTrashAccount) {
            if (trashLayout != null) {
                trashLayout!!.visibility = View.VISIBLE
            }
        } else {
            if (trashLayout != null) {
                trashLayout!!.visibility = View.GONE
            }
        }

        // For guests the status text is never set here, so it keeps the layout's text or whatever
        // an earlier refresh put there.
        if ((isGuest != true) && bindStatusText != null) {
            bindStatusText!!.text = getString(R.string.hw_accountCenter_status_isBinding)
        }
        // When bindInfo is null, each row below gets null and shows the plain bind label.
        val bindInfo = QGDataManager.userData?.bindInfo
        //邮箱
        val strEmail = getString(R.string.hw_accountCenter_email)
        // Each call fills in one provider row: its label, its bind or unbind text and its click
        // action. Only the email label comes from a string resource.
        updateThirdInfoRow(strEmail, bindInfo?.bindEmail, findViewById(R.id.tv_email),
            findViewById(R.id.tv_email_bind)
        )
        //Google
        updateThirdInfoRow("Google", bindInfo?.bindGoogle,
            findViewById(R.id.tv_googleplus),
            findViewById(R.id.tv_googleplus_bind)
        )
        //Facebook
        updateThirdInfoRow("Facebook", bindInfo?.bindFB, findViewById(R.id.tv_facebook),
            findViewById(R.id.tv_facebook_bind)
        )
        //Apple
        updateThirdInfoRow("Apple", bindInfo?.signApple, findViewById(R.id.tv_apple),
            findViewById(R.id.tv_apple_bind)
        )
        //Naver
        updateThirdInfoRow("Naver", bindInfo?.bindNaver, findViewById(R.id.tv_naver),
            findViewById(R.id.tv_naver_bind)
        )
        //Twitter
        updateThirdInfoRow("Twitter", bindInfo?.bindTwitter, findViewById(R.id.tv_twitter),
            findViewById(R.id.tv_twitter_bind)
        )
        //Line
        updateThirdInfoRow("Line", bindInfo?.bindLine, findViewById(R.id.tv_line),
            findViewById(R.id.tv_line_bind)
        )
        //VK
        updateThirdInfoRow("VK", bindInfo?.bindVK, findViewById(R.id.tv_vk),
            findViewById(R.id.tv_vk_bind)
        )
        updateThirdInfoRow("Play Game", bindInfo?.bindPlay, findViewById(R.id.tv_play),
            findViewById(R.id.tv_play_bind)
        )
        updateThirdInfoRow("TapTap", bindInfo?.bdTapTap, findViewById(R.id.tv_taptap),
            findViewById(R.id.tv_taptap_bind)
        )
        // This registration runs on every refresh, not just once during creation.
        ActivityResultHelper.register(this)
    }

    /**
     * Runs once from onCreate. It sets the side entries' visibility from config and flags and
     * attaches their listeners; a listener is still set on an entry that was hidden.
     */
    private fun initClickListeners() {
        if (sideGameLayout != null) {
            // Passes a fixed key and the side game layout to OrderManager; what that call adds to
            // the layout is decided there.
            OrderManager.getInstance().addCustomButton("user_center_custom_btn1", this, sideGameLayout!!, null as String?)
        }

        val sideRedeemMode = AccountFeatureFlags.sideRedeemMode
        // The redeem entry stays visible only when sideRedeemMode is exactly 1; 0, 2 or any other
        // value hides it.
        if (sideRedeemMode != 1) {
            if (sideRedeemLayout != null) {
                sideRedeemLayout!!.visibility = View.GONE
            }
        }
        if (sideRedeemLayout != null) {
            sideRedeemLayout!!.setOnClickListener{ view -> onRedeemClicked(this, view) }
        }

        // The gift entry is hidden if the gift URL is empty or if the user center config disables
        // gifts; both conditions must hold for it to show.
        if (TextUtils.isEmpty(SdkCore.giftUrl) || !QGDataManager.config.userCenterConfig.isGiftEnabled) {
            if (sideGiftLayout != null) {
                sideGiftLayout!!.visibility = View.GONE
            }
        }
        if (sideUserLayout != null) {
            // The user side entry is hidden unconditionally.
            sideUserLayout!!.visibility = View.GONE
        }
        if (sideGiftLayout != null) {
            sideGiftLayout!!.setOnClickListener{ view -> onGiftClicked(this, view) }
        }

        val sideFbShareMode = AccountFeatureFlags.sideFbShareMode
        // As with redeem, the share entry shows only when sideFbShareMode equals 1.
        if (sideFbShareMode != 1) {
            if (sideFbShareLayout != null) {
                sideFbShareLayout!!.visibility = View.GONE
            }
        }
        if (sideFbShareLayout != null) {
            sideFbShareLayout!!.setOnClickListener { view -> onFbShareClicked(this, view) }
        }

        val showCustomServiceEntry = QGDataManager.config.userCenterConfig.isCustomerServiceEnabled
        if (!showCustomServiceEntry) {
            if (customServiceLayout != null) {
                customServiceLayout!!.visibility = View.GONE
            }
        }
        if (customServiceLayout != null) {
            customServiceLayout!!.setOnClickListener { view -> onCustomerServiceClicked(view) }
        }
    }

    /**
     * Prefers the nickname and falls back to the username when the text shown afterwards is blank.
     * For example, nickName "" with username "abc" shows "abc".
     */
    private fun updateUserName() {
        val userData = QGDataManager.userData
        if (userData != null && userNameText != null) {
            userNameText!!.text = userData.nickName
        }
        // With no name view, `?.text.toString()` yields "null", which is not blank, so the
        // fallback is skipped.
        if (userNameText?.text.toString().isBlank()) {
            val userData = QGDataManager.userData
            if (userData != null) {
                val username = userData.username
                if (username != null && userNameText != null) {
                    userNameText!!.text = username
                }
            }
        }
    }

    /**
     * Must run before initClickListeners and refreshViews, because both read the fields assigned
     * here.
     */
    private fun initView() {
        userHeadImage = findViewById(R.id.account_center_user_head)
        accountCenterLayout = findViewById(R.id.account_center)
        logoutAccountText = findViewById(R.id.tv_logoutAccount)
        cdKeyText = findViewById(R.id.tv_getCdKey)
        trashLayout = findViewById(R.id.ll_trash)
        roleIdText = findViewById(R.id.tv_accountCenter_role_id)
        tvAccountCenterCopy = findViewById(R.id.tv_accountCenter_copy)
        roleIdLayout = findViewById(R.id.accountCenter_role_id)
        googleplusLayout = findViewById(R.id.accountCenter_google)
        taptapLayout = findViewById(R.id.accountCenter_taptap)
        naverLayout = findViewById(R.id.accountCenter_naver)
        facebookLayout = findViewById(R.id.accountCenter_facebook)
        appleLayout = findViewById(R.id.accountCenter_apple)
        emailLayout = findViewById(R.id.accountCenter_email)
        cdKeyLayout = findViewById(R.id.accountCenter_cdkey)
        twitterLayout = findViewById(R.id.accountCenter_twitter)
        lineLayout = findViewById(R.id.accountCenter_line)
        vkLayout = findViewById(R.id.accountCenter_vk)
        playLayout = findViewById(R.id.accountCenter_play)
        sideLayout = findViewById(R.id.ll_account_side)
        sideUserLayout = findViewById(R.id.ll_account_side_user)
        sideGameLayout = findViewById(R.id.ll_account_side_game)
        sideGiftLayout = findViewById(R.id.ll_account_side_gift)
        sideFbShareLayout = findViewById(R.id.ll_account_side_fbshare)
        sideRedeemLayout = findViewById(R.id.ll_account_side_redeem)
        customServiceLayout = findViewById(R.id.ll_custom_service)
        bindStatusText = findViewById(R.id.tv_bindStatus)
        userNameText = findViewById(R.id.tv_userNameCenter)
        amountText = findViewById(R.id.tv_amountCenter)
        tvUserId = findViewById(R.id.tv_userId)
        if (SdkConfig.getInstance().hideLogoutButton) {
            if (logoutAccountText != null) {
                logoutAccountText!!.visibility = View.GONE
            }
        }
        val flFinish = findViewById<View?>(R.id.fl_finish)
        if (flFinish != null) {
            flFinish.setOnClickListener { view ->
                onFinishClicked(this, view)
            }
        }
        // The role row is shown only when SdkCore.roleId is non-empty; otherwise it keeps its
        // layout default, and the copy button gets no listener.
        if (!TextUtils.isEmpty(SdkCore.roleId)) {
            if (roleIdLayout != null) {
                roleIdLayout!!.visibility = View.VISIBLE
            }
            if (roleIdText != null) {
                roleIdText!!.text = SdkCore.roleId
            }
            if (tvAccountCenterCopy != null) {
                tvAccountCenterCopy!!.setOnClickListener { view ->
                    onCopyRoleIdClicked(this, view)
                }
            }
        }
        if (SdkConfig.getInstance().showUserId && tvUserId != null) {
            tvUserId!!.visibility = View.VISIBLE
            // A missing user shows "uid: " with nothing after it.
            tvUserId!!.text = "uid: " + (QGDataManager.userData?.uid ?: "")
        }
        if (logoutAccountText != null) {
            logoutAccountText!!.setOnClickListener { view ->
                onLogoutClicked(this, view)
            }
        }
    }

    /**
     * Called through the presenter's view interface with the CD key response. optString returns ""
     * for a missing key, so the message can show empty values. The dialog ignores touches outside
     * it, and any exception is only printed.
     */
    override fun showCdKeyDialog(dataJson: JSONObject) {
        try {
            val key = dataJson.optString("cdkey")
            val uid = dataJson.optString("uid")
            val builder = AlertDialog.Builder(this, R.style.AlertDialog)
            builder.setTitle(R.string.hw_accountCenter_getCdKey)
            builder.setMessage(getString(R.string.hw_accountCenter_cdkey_username_content) + uid + getString(R.string.hw_accountCenter_cdkey_content) + key)
            builder.setPositiveButton(
                R.string.hw_accountCenter_cdkey_btn_copy
            ) { dialogInterface, which -> onCopyCdKeyClicked(this, key, dialogInterface, which) }
            builder.setNeutralButton(
                R.string.hw_accountCenter_cdkey_btn_ok
            ) { dialogInterface, which -> onCdKeyOkClicked(dialogInterface, which) }
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun finish() {
        super.finish()
        // Unregistering happens after super.finish. The early exit in onCreate reaches this line
        // too.
        SdkCore.getInstance().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("QGUserCenterAct", "onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
        // For request 506, only RESULT_OK with non-null data is passed to the helper, after a
        // loading indicator is shown. This branch does not refresh; onUserInfoUpdateEvent is the
        // shown place that dismisses the loading indicator and refreshes.
        if (requestCode == 506) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    showLoading("")
                    ActivityResultHelper.handleActivityResult(requestCode, resultCode, data)
                } else {
                    Log.e("QGUserCenterAct", "onActivityResult data is null")
                }
            }
        } else {
            // For request 507 with RESULT_OK, the bind callback, if set, gets the current uid,
            // login state and a freshly built bind info.
            if (requestCode == 507 && resultCode == RESULT_OK && SdkCore.getInstance().getUserBindCallback() != null) {
                val isLoggedIn = QGDataManager.loggedIn
                val userData = QGDataManager.userData
                val uid = userData?.uid
                val bindInfo = QGDataManager.buildBindInfo()
                SdkCore.getInstance().getUserBindCallback()!!.onBindInfoChanged(
                    uid, isLoggedIn, bindInfo
                )
            }
            // Every result other than 506 refreshes the screen, whatever its resultCode.
            refreshViews()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val callback = SdkCore.getInstance().getUserBindCallback()
        // The exit notice is sent after the default back handling; the close button reaches it
        // too, through onFinishClicked.
        callback?.onexitUserCenter()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_accountcenter)
        val userData = QGDataManager.userData
        // Without user data the screen cannot fill its rows, so it shows a toast and closes before
        // any view setup.
        if (userData == null) {
            Log.d("QGUserCenterAct", "authToken is null")
            showToast(R.string.qg_login_first)
            finish()
            return
        }
        initView()
        initClickListeners()
        refreshViews()
        // The presenter's reply arrives through the view callbacks or the event bus, which call
        // refreshViews or updateUserName.
        mvpPresenter.loadUserInfo()
    }

    override fun onPause() {
        super.onPause()
        if (accountCenterLayout != null) {
            // The main panel is hidden while paused and shown again on resume, so a panel hidden
            // for the bind dialog also becomes visible whenever the screen resumes.
            accountCenterLayout!!.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        if (accountCenterLayout != null) {
            accountCenterLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on the main thread because it changes views. Only the two action strings are handled,
     * and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdateEvent(updateEvent: UserInfoUpdateEvent) {
        if (updateEvent.action == "action.userinfo_update") {
            dismissLoading()
            refreshViews()
        } else if (updateEvent.action == "action.show_alert") {
            dismissLoading()
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.hw_gameTips_title)
            // Shows the event's message in a plain dialog with a single OK button that does
            // nothing beyond closing it.
            builder.setMessage(updateEvent.message)
            builder.setPositiveButton(R.string.hw_network_dialog_ok, null)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Only delegates to the default transition handling.
        super.overridePendingTransition(enterAnim, exitAnim)
    }

    /**
     * Request errors, messages and empty loads get no visible response on this screen.
     */
    override fun showRequestError(apiException: ApiException) {}

    override fun showMessage(message: String) {}

    override fun onLoadEmpty() {}
    override fun onNickNameChanged() {
        // A nickname change refreshes only the name, not the provider rows.
        updateUserName()
    }

    override fun createPresenter(): UserCenterPresenter {
        return UserCenterPresenter(this)
    }

    /**
     * The label starts as the provider name; a bound account with a non-blank otherAccountName
     * becomes, for example, "Google ( name )". The button reads unbind or bind and by default
     * opens BindEmailHelper. A bound row whose bid is "1" is then switched to change password;
     * otherwise, when showBindDone is set, it shows the bound label and its click action is
     * removed. Example: a bound row with bid "4" and showBindDone false keeps the unbind label and
     * calls BindEmailHelper with isBind true.
     */
    private fun updateThirdInfoRow(
        thirdName: String,
        thirdBindInfo: ThirdInfo?,
        infoTv: TextView?, bindTv: TextView?) {
        if (infoTv != null) {
            infoTv.setText(thirdName)
        }
        if (thirdBindInfo != null && thirdBindInfo.isBind) {
            if (!thirdBindInfo.otherAccountName.isBlank()) {
                if (infoTv != null) {
                    infoTv.setText(thirdName + " ( " + thirdBindInfo.otherAccountName + " )")
                }
            }
            if (bindTv != null) {
                bindTv.setText(getString(R.string.hw_accountCenter_unbind))
            }
        } else {
            if (bindTv != null) {
                bindTv.setText(getString(R.string.hw_accountCenter_bind))
            }
        }
        if (bindTv != null) {
            // This default listener is set first, so the branches below can replace or clear it.
            bindTv.setOnClickListener{ view -> onThirdBindClicked(this, thirdBindInfo, view) }
        }
        if (thirdBindInfo != null) {
            if (thirdBindInfo.isBind) {
                // bid is compared as a string, so the check does not depend on its declared type.
                if (thirdBindInfo.bid.toString() == "1") {
                    if (bindTv != null) {
                        bindTv.setText(R.string.hw_accountCenter_changePassword)
                    }
                    if (bindTv != null) {
                        bindTv.setOnClickListener{ view -> onChangePasswordClicked(this, view) }
                    }
                } else if (SdkConfig.getInstance().showBindDone) {
                    if (bindTv != null) {
                        bindTv.setText(R.string.hw_accountCenter_bind_ed)
                    }
                    if (bindTv != null) {
                        bindTv.setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * The handlers take the activity as an argument rather than capturing it, which keeps them
     * outside the instance.
     */
    companion object {
        private fun onFinishClicked(activity: UserCenterActivity2, view: View?) {
            activity.onBackPressed()
        }

        private fun onGetCdKeyClicked(activity: UserCenterActivity2, view: View) {
            activity.mvpPresenter.requestCdKey()
        }

        private fun onThirdBindClicked(
            activity: UserCenterActivity2,
            thirdBindInfo: ThirdInfo?,
            view: View?
        ) {
            // Null info counts as unbound, and its bid reaches the helper as the string "null".
            val isBind = thirdBindInfo != null && thirdBindInfo.isBind
            BindEmailHelper.bindEmail(activity, isBind, thirdBindInfo?.bid.toString())
        }

        private fun onTrashClicked(activity: UserCenterActivity2, view: View?) {
            // The false argument is passed to SdkCore unchanged; this screen does not look at it.
            SdkCore.getInstance().showTrashAccount(activity, false)
        }

        private fun onRedeemClicked(activity: UserCenterActivity2, view: View?) {
            Log.d("QGUserCenterAct", "redeem final url")
            // Builds the signed redeem URL at click time, so it uses the uid current at that
            // moment.
            HWWebViewActivity.openActivityByUrl(activity, activity.getString(R.string.redeem_code), activity.buildRedeemCodeUrl())
        }

        private fun onGiftClicked(activity: UserCenterActivity2, view: View?) {
            HWWebViewActivity.openActivityByUrl(activity, "", SdkCore.giftUrl)
        }

        private fun onFbShareClicked(activity: UserCenterActivity2, view: View?) {
            // roleId and serverId come from the "FB_info" preferences; a missing entry passes null
            // to shareToFacebook.
            val sharedPreferences = activity.getSharedPreferences("FB_info", Context.MODE_PRIVATE)
            val roleId = sharedPreferences.getString("roleId", null)
            val serverId = sharedPreferences.getString("serverId", null)
            SdkCore.getInstance().shareToFacebook(activity, serverId, roleId)
        }

        private fun onCopyRoleIdClicked(activity: UserCenterActivity2, view: View?) {
            Log.d("QGUserCenterAct", "copy btn")
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies SdkCore.roleId as it is at click time, which may differ from the text shown
            // if it changed since initView.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", SdkCore.roleId))
            activity.showToast(activity.getString(R.string.hw_accountCenter_copy_success))
        }

        /**
         * Does nothing without a user. A guest whose config sets isGuestShowBind is offered the
         * bind dialog first, with the main panel hidden until BindResultListener restores it;
         * everyone else is logged out at once.
         */
        private fun onLogoutClicked(activity: UserCenterActivity2, view: View?) {
            val userData = QGDataManager.userData
            if (userData != null) {
                val guest = userData.isGuest
                val config = QGDataManager.config
                Log.d("QGUserCenterAct", "isGuest:" + guest + " isGuestShowBind:" + config.userCenterConfig.isGuestShowBind)
                if (guest && config.userCenterConfig.isGuestShowBind) {
                    val bindDialog = BindDialog(activity, true, BindResultListener(activity))
                    if (activity.accountCenterLayout != null) {
                        activity.accountCenterLayout!!.visibility = View.GONE
                    }
                    bindDialog.show()
                } else {
                    SdkCore.getInstance().logout(SdkCore.getInstance().getGameActivity())
                }
            }
        }

        private fun onChangePasswordClicked(activity: UserCenterActivity2, view: View?) {
            activity.startActivity(Intent(activity, HWModifyPwActivity::class.java))
        }

        private fun onCustomerServiceClicked(view: View?) {
            // Hands the click to the listener registered with CustomerServiceManager; this screen
            // does nothing else.
            CustomerServiceManager.getListener().onCustomerServiceClicked()
        }

        /**
         * Copies the key shown in the dialog under the label "cdkey"; the dialog closes through
         * the standard button behaviour.
         */
        private fun onCopyCdKeyClicked(activity: UserCenterActivity2, key: String, dialogInterface: DialogInterface?, which: Int) {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("cdkey", key)
            clipboardManager.setPrimaryClip(clipData)
            Log.d("QGUserCenterAct", "copy btn")
            activity.showToast("Text Copied")
        }

        private fun onCdKeyOkClicked(dialogInterface: DialogInterface?, which: Int) {
            // Only logs; the standard button behaviour closes the dialog.
            Log.d("QGUserCenterAct", "ok btn")
        }
    }
}
