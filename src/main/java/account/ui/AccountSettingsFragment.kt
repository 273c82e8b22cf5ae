/*
 * Settings page with account binding, password change and an optional delete-account entry.
 * initViews wires the taps and keeps the change-password row and its divider. initData shows that
 * row only when the email bind info is bound with a bid of "1", the same test
 * AccountBindingFragment uses for its password action. Binding taps are handed to the listener.
 */
package account.ui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.activity.HWModifyPwActivity
import com.qualazo.android.sdk.base.LoadingFragment
import config.AccountConstants
import session.QGDataManager

class AccountSettingsFragment(settingsListener: AccountSettingsListener) : LoadingFragment() {

    /**
     * The row and divider stay null until initViews sets them. initData changes their visibility
     * through safe calls.
     */
    private var changePwdLayout: LinearLayout? = null
    private var divider: View? = null
    private val listener = lazy {
        settingsListener
    }

    private fun onBindingClick(view: View) {
        listener.value.openBinding()
    }

    private fun onChangePasswordClick(view: View) {
        requireActivity().startActivity(Intent(requireActivity(), HWModifyPwActivity::class.java))
    }

    private fun onDeleteAccountClick(view: View) {
        SdkCore.getInstance().showTrashAccount(activity, false)
    }

    override fun getLayoutId(): Int = R.layout.yq_fragment_accountsettings

    override fun initViews(view: View) {
        view.findViewById<LinearLayout>(R.id.accountSettingsBindingLL).setOnClickListener(::onBindingClick)
        changePwdLayout = view.findViewById(R.id.accountSettingsChangePwdLL)
        divider = view.findViewById(R.id.line)
        changePwdLayout?.setOnClickListener(::onChangePasswordClick)

        // 删除用户
        if (AccountConstants.DELETE_ACCOUNT_IN_SETTINGS == QGDataManager.config.accountConfig.deleteAccountEntry) {
            // The delete entry and its divider appear only when deleteAccountEntry equals
            // DELETE_ACCOUNT_IN_SETTINGS. Otherwise their layout visibility is kept.
            view.findViewById<View>(R.id.accountSettingsDelAccountLine)
                .visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.accountSettingsDelAccount).also {
                it.visibility = View.VISIBLE
                it.setOnClickListener(::onDeleteAccountClick)
            }
        }
    }

    override fun initData() {
        // When there is no user data, bind info or email entry, the row and divider keep their
        // current visibility.
        QGDataManager.userData?.bindInfo?.bindEmail?.let {
            // Both conditions must hold. For example, a bound email whose bid reads "2" hides the
            // row.
            if (it.isBind && it.bid.toString() == "1") {
                changePwdLayout?.visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE
            } else {
                changePwdLayout?.visibility = View.GONE
                divider?.visibility = View.GONE
            }
        }
    }

    /**
     * The host opens the binding screen when this callback is called.
     */
    interface AccountSettingsListener {

        fun openBinding()

    }

}
