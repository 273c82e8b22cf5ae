package account.ui

import android.view.View
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.LoadingFragment

/**
 * First step of account deletion: explains what deleting the account means and asks whether to
 * go on to the typed confirmation.
 */
class VerifyFragment(private val listener: VerifyListener) : LoadingFragment() {

    interface VerifyListener {
        fun onVerifySuccess()
        fun onCancel()
    }

    override fun getLayoutId(): Int = R.layout.qg_fragment_trash_account_verify

    override fun initViews(view: View) {
        view.findViewById<View>(R.id.hw_btn_verify_next).setOnClickListener { listener.onVerifySuccess() }
        view.findViewById<View>(R.id.hw_btn_verify_cancel).setOnClickListener { listener.onCancel() }
    }

    override fun initData() {
    }
}
