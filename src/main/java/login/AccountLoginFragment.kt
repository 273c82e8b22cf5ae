/*
 * Builds the account login form and sends its submit button either to the login controller or,
 * once "forgot password" is tapped, to the host's password reset. CodeHelper reads the fields and
 * fires the send-code and submit clicks, and the resetting flag decides which path a submit takes.
 * Send-code results come back as UserInfoUpdateEvent statuses and drive the button's countdown.
 * onStart resumes a countdown that an earlier form left running, since CodeHelper keeps its end
 * time in shared state.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualazo.android.sdk.R
import event.UserInfoUpdateEvent
import helper.CodeHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Email and password login; "forgot password" turns the same form into the password reset (with
 * an emailed code), which the host performs through EmailVerifyCallback.
 */
class AccountLoginFragment : BaseLoginFragment() {
    private var codeHelper: CodeHelper? = null
    /**
     * Only showReset sets this; nothing here sets it back to false.
     */
    private var resetting = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.hw_fragment_login_account, container, false)
        root.findViewById<View>(R.id.ib_exit)?.setOnClickListener { requireActivity().onBackPressed() }
        root.findViewById<View>(R.id.tv_forgot_password)?.setOnClickListener { showReset(root) }
        // The host activity must implement EmailVerifyCallback; any other host makes this cast
        // throw while the view is being created.
        val host = requireActivity() as EmailVerifyCallback
        codeHelper = CodeHelper(requireActivity(), root).also {
            it.onSendCodeClick = { _ ->
                val email = codeHelper?.getEmail()
                if (!email.isNullOrEmpty()) host.sendResetCode(email, RESET_CODE_TYPE)
            }
            it.onRegisterClick = onSubmit@{ _ ->
                val email = codeHelper?.getEmail()
                val password = codeHelper?.getPassword()
                // Both modes need an email and a password; if either is blank, the click ends with
                // nothing sent and no message shown.
                if (email.isNullOrEmpty() || password.isNullOrEmpty()) return@onSubmit
                if (!resetting) {
                    loginController.loginWithAccount(email, password)
                    return@onSubmit
                }
                // A reset also needs the emailed code, so tapping submit with the code field empty
                // does nothing.
                val code = codeHelper?.getCode()
                if (!code.isNullOrEmpty()) host.resetPassword(email, code, password)
            }
        }
        return root
    }

    private fun showReset(root: View) {
        resetting = true
        root.findViewById<View>(R.id.ll_code)?.visibility = View.VISIBLE
        root.findViewById<View>(R.id.tv_forgot_password)?.visibility = View.GONE
        root.findViewById<TextView>(R.id.btn_register)?.setText(R.string.qg_reset_password)
    }

    override fun onStart() {
        super.onStart()
        codeHelper?.resume()
    }

    /** Starts the resend countdown once the code is sent, or frees the button when sending failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(event: UserInfoUpdateEvent) {
        when (event.status) {
            "send_code.success" -> codeHelper?.startCountdown(60)
            "send_code.failed" -> codeHelper?.resetCountdown()
        }
    }

    companion object {
        /** send_type of the email code for a password reset (registration sends 1). */
        const val RESET_CODE_TYPE = 2
    }
}
