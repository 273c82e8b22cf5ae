package auth

import android.app.Activity
import android.content.Intent
import auth.provider.SignInProvider

/**
 * The part the provider wrappers share: starts the provider's sign-in under this flow's request
 * code and maps the answer onto the LoginCallback. Results under other request codes are ignored,
 * because the login screen hands every result to every provider.
 */
class SignInFlow(private val openType: String, private val requestCode: Int) {
    var activity: Activity? = null
    var callback: LoginCallback? = null

    /** Starts the sign-in from [activity], or from the one set before; the answer comes to onActivityResult. */
    fun start(activity: Activity?) {
        val host = activity ?: this.activity ?: return
        SignInProvider.signIn(host, PROVIDERS.getValue(openType), requestCode)
    }

    /** Starts a web sign-in, which answers through its own callback instead of an activity result. */
    fun startWeb(activity: Activity?) {
        val host = activity ?: this.activity ?: return
        SignInProvider.signIn(host, PROVIDERS.getValue(openType)) { resultCode, data -> onResult(resultCode, data) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) onResult(resultCode, data)
    }

    private fun onResult(resultCode: Int, data: Intent?) {
        val error = SignInProvider.getSignInError(data)
        val account = if (resultCode == Activity.RESULT_OK) SignInProvider.getSignInResult(data) else null
        when {
            error != null -> callback?.onError(error)
            account == null -> callback?.onLoginCancel()
            else -> callback?.onSuccess(account.id, account.name, account.token, account.secret ?: "", openType)
        }
    }

    companion object {
        private val PROVIDERS = mapOf(
            "6" to SignInProvider.FACEBOOK, "7" to SignInProvider.PLAY_GAMES, "8" to SignInProvider.GOOGLE,
            "10" to SignInProvider.TWITTER, "11" to SignInProvider.LINE, "16" to SignInProvider.APPLE
        )

        /** A flow for the provider behind [openType], or null when no provider has that code. */
        fun of(openType: String?, requestCode: Int): SignInFlow? =
            if (openType in PROVIDERS) SignInFlow(openType!!, requestCode) else null
    }
}
