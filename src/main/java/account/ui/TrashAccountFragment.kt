/*
 * Confirmation screen for deleting or deactivating the account. The confirm button is enabled only
 * when the typed text exactly equals a confirmation string. A confirm tap shows loading and asks
 * the presenter to deactivate the account when forKorea is set, or to move the user to trash
 * otherwise. The presenter replies through onDeleteSuccess or showError. Both hide loading and
 * call listener.onFinished, and success also shows a toast and logs out. Cancel only calls
 * onFinished.
 */
package account.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.account.AccountDeletePresenter
import app.share.ToastHelper
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import mvp.MvpFragment

class TrashAccountFragment(
    private val forKorea: Boolean,
    private val listener: TrashAccountListener,
) : MvpFragment<AccountDeletePresenter.AccountDeleteView, AccountDeletePresenter>(), AccountDeletePresenter.AccountDeleteView {

    private fun onConfirmClick(view: View) {
        // The loading view stays up until onDeleteSuccess or showError hides it. Both end by calling
        // onFinished.
        showLoading()
        Log.d(TAG, "请求cUserTrash接口")
        // forKorea picks the presenter call here and the success message in onDeleteSuccess.
        if (forKorea) {
            getPresenter().deactivateAccount()
        } else {
            getPresenter().moveUserToTrash()
        }
    }

    private fun onCancelClick(view: View) {
        listener.onFinished()
    }

    override fun initViews(view: View) {
        Log.d(TAG, "initView")
        // Lookups use safe calls, so a missing view just leaves that part unwired.
        view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.setOnClickListener(::onConfirmClick)
        view.findViewById<Button>(R.id.hw_btn_destroy_account_mo)?.setOnClickListener(::onCancelClick)
        view.findViewById<EditText>(R.id.et_input)?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The check runs after every edit, and the comparison is exact and case-sensitive.
                // Clearing the text, or typing anything else, disables the button. Until the first
                // edit, the button keeps its layout state.
                view.findViewById<Button>(R.id.hw_btn_destroy_account_yes)?.isEnabled = s != null && s.toString() == getString(R.string.hw_account_trash_content_confirm_input)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun initData() {
    }

    override fun createPresenter(): AccountDeletePresenter {
        // The presenter gets this fragment as its view, which is how onDeleteSuccess and showError
        // are called back.
        return AccountDeletePresenter(this)
    }

    override fun onDeleteSuccess() {
        hideLoading()
        // With no activity attached, the toast and logout are skipped, but onFinished is still
        // called below.
        activity?.let {
            if (forKorea) {
                ToastHelper.show(
                    it,
                    getString(R.string.hw_account_trash_success_content_2)
                )
            } else {
                ToastHelper.show(
                    it,
                    getString(R.string.hw_account_trash_success_content_1)
                )
            }
            // Logout runs before onFinished, so the session is already ended when the host reacts.
            SdkCore.getInstance().logout(it)
        }
        listener.onFinished()
    }

    override fun showError(msg: String?) {
        Log.d(TAG, "trashAccountFail $msg")
        activity?.let {
            // msg may be null, and it is passed to the toast as is.
            ToastHelper.show(
                it,
                msg
            )
        }
        hideLoading()
        listener.onFinished()
    }

    companion object {
        const val TAG = "QGTrashAccountConfirm"
    }

    /**
     * The host is notified here whenever the flow ends: after success, after an error or on
     * cancel.
     */
    interface TrashAccountListener {

        fun onFinished()

    }

}
