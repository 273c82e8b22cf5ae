/*
 * Shows the signed-in user's account center: a header with avatar, nickname and ID, above a
 * fragment area. The fragment area moves from the account panel to settings to binding through
 * listener callbacks that call switchFragment. Header data is read fresh from
 * QGDataManager.userData each time refreshUserView runs: at creation, after most activity results
 * and on the update event. Back presses, activity results, request errors and EventBus events all
 * feed the same refresh and dialog paths. If no user data exists at creation, the activity
 * finishes at once.
 */
package com.qualazo.android.sdk.user.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.bean.QGUserBindInfo
import com.qualazo.android.sdk.mvp.MvpBaseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import event.UserInfoUpdateEvent

import dialog.BindDialog

import heartbeat.ApiException

import login.ActivityResultHelper

import app.account.UserCenterPresenter

import app.share.AlertDialogBuilder
import app.share.DialogStateStore
import app.share.ToastHelper

import session.QGDataManager

import account.ui.AccountBindingFragment
import account.ui.AccountCenterFragment
import account.ui.AccountSettingsFragment

import org.json.JSONObject

import java.util.LinkedList

class UserCenterActivity : MvpBaseActivity<UserCenterPresenter?>(), UserCenterPresenter.UserCenterView {

    private var accountFragment: AccountCenterFragment? = null
    private var lastBackTime: Long = 0

    /**
     * Filled by findViewCached and keyed by view id; it holds only views that were found.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object {
        // Starts this activity from the caller, then applies the SDK transition to the calling
        // activity.
        fun launch(activity: Activity) {
            val intent = Intent(activity, UserCenterActivity::class.java)
            activity.startActivity(intent)
            SdkCore.getInstance().applyTransition(activity)
        }

    }

    /**
     * Each view is looked up on first access, which works only after setContentView has run in
     * onCreate.
     */
    private val avatarView: ImageView by lazy { findViewById<ImageView>(R.id.accountCenterUserHead) }
    private val nickNameView: TextView by lazy { findViewById<TextView>(R.id.userNameCenterTV) }
    private val userIdView: TextView by lazy { findViewById<TextView>(R.id.userIdTv) }
    private val changeAccountButton: Button by lazy { findViewById<Button>(R.id.centerChangeAccountBtn) }

    /**
     * When false, back is handled only by super and the activity stays open. The account
     * fragment's setPanelVisible callback switches it.
     */
    private var finishOnBack = true

    override fun showMessage(string: String) {
    }

    override fun onDataLoaded(dataJson: JSONObject) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments take their listeners from here, so they are built anew, not restored.
        super.onCreate(null)
        setContentView(R.layout.yq_activity_accountcenter)

        val userData = QGDataManager.userData
        // With no user data, the activity shows a toast and finishes before initView, so no view,
        // fragment or listener is set up.
        if (userData == null) {
            Log.d("AccountCenterActivity", "authToken is null")
            showToast(R.string.qg_login_first)
            finish()
            return
        }

        initView()
        refreshUserView()

        UserCenterReporter.reportEnter()
    }


    override fun onResume() {
        super.onResume()
        UserCenterReporter.reportResume()

        SdkCore.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onNickNameChanged() {
        refreshNickName()
    }

    override fun refreshAccountFragment() {
        accountFragment?.updateUnreadIndicator()
    }

    override fun createPresenter(): UserCenterPresenter {
        return UserCenterPresenter(this)
    }

    /**
     * Ignores a press within 300 ms of the last one that got through. For example, presses at
     * t=1000 and t=1200 are 200 ms apart, so the second does nothing. Super handles every accepted
     * press first; when finishOnBack is true, the activity then also tells userBindCallback and
     * finishes.
     */
    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now - lastBackTime < 300) {
            // 防止快速连按造成退出
            return
        }
        super.onBackPressed()
        lastBackTime = now
        if (finishOnBack) {
            SdkCore.getInstance().userBindCallback?.onexitUserCenter()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("AccountCenterActivity", "onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
        // For request 506 the header is not refreshed here; only onUserInfoUpdateEvent's handlers
        // in this class dismiss the loading indicator shown here.
        when (requestCode) {
            506 ->
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        showLoading("")
                        ActivityResultHelper.handleActivityResult(requestCode, resultCode, data)
                    } else {
                        Log.e("AccountCenterActivity", "onActivityResult data is null")
                    }
                }

            // After a successful result, rebuilds the bind info from QGDataManager and hands it to
            // the callback, but only when one is set.
            507 ->
                if (resultCode == RESULT_OK && SdkCore.getInstance().userBindCallback != null) {
                    val isLoggedIn: Boolean = QGDataManager.loggedIn
                    val userData = QGDataManager.userData
                    val uid = userData?.uid
                    val bindInfo: QGUserBindInfo = QGDataManager.buildBindInfo()
                    SdkCore.getInstance().userBindCallback!!.onBindInfoChanged(uid, isLoggedIn, bindInfo)
                }
        }
        // Every code except 506 refreshes the header, including 507 and any unrecognised code.
        if (requestCode != 506) {
            refreshUserView()
        }
    }

    /**
     * Puts the account fragment in place before registering with ActivityResultHelper and wiring
     * the header clicks.
     */
    private fun initView() {
        initTitleBar()
        val accountFragmentRef = createAccountFragment();
        setTitleTv(R.string.yq_user_account)
        switchFragment(accountFragmentRef)

        ActivityResultHelper.register(this)

        changeAccountButton.setOnClickListener { onGuestBindClick(it)}
        (findViewCached(R.id.copyIdIv) as ImageView).setOnClickListener { onCopyIdClick(it)}
        avatarView.setOnClickListener { onAvatarClick(it) }
    }

    @JvmName("avatarViewRef")
    private fun getAvatarView(): ImageView {
        return avatarView
    }

    @JvmName("userIdViewRef")
    private fun getUserIdView(): TextView {
        return userIdView
    }

    @JvmName("nickNameViewRef")
    private fun getNickNameView(): TextView {
        return nickNameView
    }


    /**
     * Keeps the fragment in accountFragment so refreshAccountFragment can reach it. Its listener
     * toggles finishOnBack and opens settings.
     */
    private fun createAccountFragment(): Fragment {
        val fragment = AccountCenterFragment(object : AccountCenterFragment.AccountCenterListener {
            override fun setPanelVisible(isVisible: Boolean) {
                setFinishOnBack(isVisible)
            }

            override fun openSettings() {
                switchFragment(getSettingsFragment())
            }
        });
        accountFragment = fragment
        return fragment
    }

    private fun createBindingFragment(): Fragment {
        return AccountBindingFragment();
    }

    /**
     * A new settings fragment, and from it a new binding fragment, is built on each navigation.
     */
    private fun createSettingsFragment(): Fragment {
        return AccountSettingsFragment(object : AccountSettingsFragment.AccountSettingsListener {
            override fun openBinding() {
                switchFragment(getBindingFragment())
            }
        })
    }

    private fun setFinishOnBack(enabled: Boolean) {
        finishOnBack = enabled
    }

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * openType is turned into a string, so null user data or a null openType gives "null" and the
     * default head image. For example, openType 6 shows hw_facebook.
     */
    fun refreshUserView() {
        refreshNickName()
        val authTypeName = QGDataManager.userData?.openType.toString();
        if (authTypeName == "8") {
            getAvatarView()?.setImageResource(R.drawable.hw_googleplus)
        } else if (authTypeName == "6") {
            getAvatarView()?.setImageResource(R.drawable.hw_facebook)
        } else if (authTypeName == "16") {
            getAvatarView()?.setImageResource(R.drawable.apple_logo)
        } else if (authTypeName == "11") {
            getAvatarView()?.setImageResource(R.drawable.hw_line)
        } else if (authTypeName == "10") {
            getAvatarView()?.setImageResource(R.drawable.hw_twitter)
        } else if (authTypeName == "21") {
            getAvatarView()?.setImageResource(R.drawable.taptap_btn)
        } else {
            getAvatarView()?.setImageResource(R.drawable.account_center_head_default)
        }
        // For example, uid 123 shows "PHID: 123"; with no uid, only the prefix is shown.
        getUserIdView().setText("PHID: " + (QGDataManager.userData?.uid ?: ""))
    }

    /**
     * Shows the nickname first and falls back to username when the text is blank, which includes
     * whitespace only. With null user data, the current text is left as it is.
     */
    fun refreshNickName() {
        val userData = QGDataManager.userData
        if (userData != null) {
            getNickNameView().setText(userData.nickName)
        }
        if (getNickNameView().getText().toString().isBlank()) {
            val userData = QGDataManager.userData
            if (userData != null) {
                val name = userData.username
                if (name != null) {
                    getNickNameView().setText(name)
                }
            }
        }
    }

    /**
     * Only onLogout acts: it switches account using SdkCore's configured switchAccountType.
     */
    private class BindDialogCallback : BindDialog.Callback {
        override fun onCancel() {}
        override fun onDismiss() {}
        override fun onLogout() {
            SdkCore.getInstance().switchAccount(SdkCore.getInstance().switchAccountType)
        }
    }

    /**
     * A guest whose config enables isGuestShowBind gets the bind dialog; everyone else switches
     * account directly. Null user data does nothing.
     */
    private fun onGuestBindClick(view: View) {
        val userData = QGDataManager.userData
        if (userData != null) {
            val isGuest = userData.isGuest
            val dynamicConfig = QGDataManager.config
            Log.d(
                "QGUserCenterAct",
                "isGuest:" + isGuest
                        + " isGuestShowBind:" + dynamicConfig.userCenterConfig.isGuestShowBind
            )
            if (isGuest && dynamicConfig.userCenterConfig.isGuestShowBind) {
                BindDialog(this,
                    true,
                    BindDialogCallback()
                ).show()
            } else {
                SdkCore.getInstance().switchAccount(SdkCore.getInstance().switchAccountType)
            }
        }
    }

    private fun getSettingsFragment(): Fragment {
        return createSettingsFragment()
    }

    private fun getBindingFragment(): Fragment {
        return createBindingFragment()
    }

    /**
     * Copies the whole displayed text, prefix included (for example "PHID: 123"), then shows the
     * copied toast.
     */
    private fun onCopyIdClick(view: View) {
        if (!TextUtils.isEmpty(getUserIdView().getText())) {
            copyToClipboard(getUserIdView().getText().toString())
            ToastHelper.show(this, resources.getString(R.string.ph_copied))
        }
    }


    /**
     * State for the avatar tap gesture; clickTimes holds tap timestamps, oldest first.
     */
    private val maxClickCount = 10
    private val clickWindowMs = 2000L  // 2秒
    private val clickTimes = LinkedList<Long>()

    /**
     * A sliding window of taps: timestamps more than 2000 ms older than the current tap are
     * dropped. For example, taps at 0, 200, up to 1800 ms give ten entries, since 1800 − 0 ≤ 2000,
     * so the debug flag flips. The list is then cleared, so it never grows past ten and the size
     * check can use equality. A tap exactly 2000 ms old is still counted.
     */
    private fun onAvatarClick(view: View) {
        val now = System.currentTimeMillis()
        // 添加当前点击时间
        clickTimes.add(now)

        // 移除超出时间窗口的点击记录
        while (clickTimes.isNotEmpty() && now - clickTimes.first > clickWindowMs) {
            clickTimes.removeFirst()
        }

        // 时间窗口内连续点击10次切换debug开关
        if (clickTimes.size == maxClickCount) {
            // Reads the stored flag with a default of false and writes back its inverse, so each
            // completed gesture toggles it.
            val openDataDebugFlag = DialogStateStore.instance!!.isShown("OPEN_DATA_DEBUG", false)
            val newDebugFlag = !openDataDebugFlag

            ToastHelper.show(this, "debug model on:" + newDebugFlag)
            DialogStateStore.instance!!.setShown("OPEN_DATA_DEBUG", newDebugFlag)

            // 清空点击记录
            clickTimes.clear()
        }
    }

    private fun onChangeAccountClick(view: View) {
        SdkCore.getInstance().switchAccount(SdkCore.getInstance().switchAccountType)
    }

    private fun onEmptyClick(view: View) {
    }


    /**
     * Replaces the container's content and adds the change to the back stack, so back can return
     * to the previous fragment. commitAllowingStateLoss lets the commit go ahead after state is
     * saved; any exception is logged, not rethrown.
     */
    fun switchFragment(newFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, newFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.addToBackStack(null)
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: java.lang.Exception) {
            Log.e("AccountCenterActivity", "commit fragment ex " + e.message)
        }
    }

    /**
     * Only codes 107 and 108 show a dialog, whose button switches account; other errors show
     * nothing.
     */
    override fun showRequestError(error: ApiException) {
        if (error.code == 107 || error.code == 108) {
            AlertDialogBuilder.Builder(this)
                .setMessage(error.message)
                .setPositiveButton(
                    getString(R.string.hw_changePassword_newPassword_confirm),
                    ::onChangeAccountClick
                ).setTitle(getString(R.string.hw_gameTips_title))
                .create()
                .show()
        }


    }

    /**
     * Applies the SDK transition after each finish, including the ones from onBackPressed and the
     * close event.
     */
    override fun finish() {
        super.finish()
        SdkCore.getInstance().applyTransition(this)
    }

    /**
     * Caches only non-null lookups, so an id with no matching view is searched again on every
     * call.
     */
    fun findViewCached(resID: Int): View? {
        var res = viewCache.get(resID)
        if (res == null) {
            res = findViewById<View>(resID)
            if (res != null) {
                viewCache.put(resID, res)
            }
        }
        return res
    }

    /**
     * Runs on the main thread. An update refreshes the header, an alert shows the event message in
     * a dialog, and the close action finishes the activity. The first two also dismiss the loading
     * indicator; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoUpdateEvent(event: UserInfoUpdateEvent) {
        when (event.action) {
            "action.userinfo_update" -> {
                dismissLoading()
                refreshUserView()
            }

            "action.show_alert" -> {
                dismissLoading()
                val builder: AlertDialogBuilder.Builder = AlertDialogBuilder.Builder(this)
                    .setTitle(getString(R.string.hw_gameTips_title))
                    .setMessage(event.message)
                    .setPositiveButton(getString(R.string.hw_network_dialog_ok), ::onEmptyClick)
                builder.create().show()
            }

            "close.account.center" -> finish()
        }
    }





}
