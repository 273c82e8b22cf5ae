/*
 * Hub screen for account actions: settings, customer service, terms, a dynamic code entry and an
 * optional delete-account entry. initViews wires the taps, hides the dynamic-code row unless the
 * config switch is 1, and reveals the delete row only when the config names this screen. It also
 * stores the root view and refreshes the unread-feedback dot. The host listener is told when the
 * panel becomes visible or hidden through onResume and onPause, and it receives settings taps.
 */
package account.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.qualazo.android.sdk.BbtGameManager
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.activity.DynamicCodeActivity
import com.qualazo.android.sdk.activity.YQUserTermsActivity
import com.qualazo.android.sdk.base.LoadingFragment
import config.AccountConstants
import login.UserApi
import session.QGDataManager

class AccountCenterFragment(centerListener: AccountCenterListener) : LoadingFragment() {

    /**
     * The root view is kept so that updateUnreadIndicator can be called again after initViews.
     * Before initViews, that call does nothing.
     */
    private var rootView: View? = null
    /**
     * The constructor argument is wrapped lazily. Reading value just returns the listener that was
     * passed in.
     */
    private val listener = lazy {
        centerListener
    }

    private fun onSettingsClick(view: View) {
        listener.value.openSettings()
    }

    private fun onCustomerServiceClick(view: View) {
        BbtGameManager.getInstance().openCustomer()
    }

    private fun onTermsClick(view: View) {
        YQUserTermsActivity.openUserTerms(requireActivity())
    }

    private fun onDynamicCodeClick(view: View) {
        startActivity(Intent(context, DynamicCodeActivity::class.java))
    }

    private fun onDeleteAccountClick(view: View) {
        SdkCore.getInstance().showTrashAccount(activity, false)
    }

    override fun getLayoutId(): Int = R.layout.yq_fragment_accountcenter

    override fun initViews(view: View) {
        view.findViewById<LinearLayout>(R.id.accountSettingsLL).setOnClickListener(::onSettingsClick)
        view.findViewById<LinearLayout>(R.id.accountFeedbackLL).setOnClickListener(::onCustomerServiceClick)
        view.findViewById<LinearLayout>(R.id.accountTermsLL).setOnClickListener(::onTermsClick)
        view.findViewById<LinearLayout>(R.id.dynamicCode).also {
            // Only the exact value 1 shows the row. Any other value hides it, though the click
            // listener is attached either way.
            it.visibility = if (QGDataManager.config.accountConfig.dynamicCodeSwitch == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            it.setOnClickListener(::onDynamicCodeClick)
        }

        // 删除用户
        if (AccountConstants.DELETE_ACCOUNT_IN_CENTER == QGDataManager.config.accountConfig.deleteAccountEntry) {
            // The divider and the delete row are revealed only when deleteAccountEntry equals
            // DELETE_ACCOUNT_IN_CENTER. Otherwise they keep whatever visibility the layout gives
            // them. AccountSettingsFragment checks the same field against its own constant.
            view.findViewById<View>(R.id.accountCenterDelAccountLine)
                .visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.accountCenterDelAccount).also {
                it.visibility = View.VISIBLE
                it.setOnClickListener(::onDeleteAccountClick)
            }
        }
        rootView = view
        // This call must come after rootView is assigned, or the indicator lookup finds nothing.
        updateUnreadIndicator()
    }

    override fun initData() {
        // The protocol is fetched only when no privacy policy is stored, so repeated loads don't
        // refetch it.
        if (TextUtils.isEmpty(QGDataManager.privacyPolicy)) {
            UserApi.fetchProtocol()
        }
    }

    /**
     * The dot is visible only when feedback exists and its read_status is 1. Null feedback, or any
     * other status, makes it INVISIBLE, so it still keeps its space in the layout.
     */
    fun updateUnreadIndicator() {
        rootView?.findViewById<ImageView>(R.id.unReadMsgIv)?.let { view ->
            QGDataManager.feedback?.let {
                if (it.read_status == 1) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.INVISIBLE
                }
            } ?: run {
                view.visibility = View.INVISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Tells the host to hide the panel while this screen is paused. onResume reverses this.
        listener.value.setPanelVisible(false)
    }

    override fun onResume() {
        super.onResume()
        listener.value.setPanelVisible(true)
    }

    /**
     * Callbacks the host supplies: panel visibility, which follows resume and pause, and opening
     * the settings screen.
     */
    interface AccountCenterListener {

        fun setPanelVisible(visible: Boolean)

        fun openSettings()

    }

}
