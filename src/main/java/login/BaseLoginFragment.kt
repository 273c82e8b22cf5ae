package login

import android.os.Bundle
import android.view.View
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity
import com.qualazo.android.sdk.base.BaseFragment
import com.qualazo.android.sdk.login.HWLoginActivity

/**
 * Base of the login screen's fragments: the screen's LoginController, its message line and the
 * entries to account login and registration. Back presses reach onBackPressed through
 * isBackBlocked.
 */
abstract class BaseLoginFragment : BaseFragment() {

    protected val loginController: LoginController
        get() = (requireActivity() as HWLoginActivity).loginController

    /** True when the fragment took the back press itself. */
    open fun onBackPressed(): Boolean = false

    override fun isBackBlocked() = onBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = activity as? HWLoginActivity ?: return
        view.findViewById<View>(R.id.tv_login_account)?.setOnClickListener { host.showAccountLogin() }
        view.findViewById<View>(R.id.tv_login_register)?.setOnClickListener { host.showRegister() }
    }

    /** Sets the login screen's message line; "" clears it. */
    fun setLoginMessage(message: String) {
        loginController.showMessage(message)
    }

    /** Ends the loading shown while a sign-in runs. */
    fun finishGoogleSignIn() {
        (activity as? BaseActivity)?.dismissLoading()
    }
}
