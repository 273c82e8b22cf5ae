/*
 * Shows a list of login options built from feature flags, and sends a tap on a row to guest login
 * or to the matching provider. Each provider is created lazily on first use, and all of them
 * report to one shared callback that forwards success, error and cancel to loginController.
 * Activity results go to every provider whose flag is on, so a provider can also be created for
 * the first time inside onActivityResult. Back press clears session data first and then hands
 * control to the controller.
 */
package login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginItemBean
import app.login.LoginTypeAdapter
import auth.AccountLogin
import auth.AppleLogin
import auth.ExtraLogin
import auth.FacebookLogin
import auth.GameCenterLogin
import auth.GoogleAuthHelper
import auth.LineLogin
import auth.LoginCallback
import auth.OtherLogin
import analytics.Analytics
import tracking.Session
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.thirdlogin.TwitterManager
import account.AccountFeatureFlags
import session.QGDataManager

/**
 * Each login option is keyed by a string type id; createLoginItems and onItemClick must
 * use the same ids, or a visible option does nothing when tapped.
 */
class LoginFragment : BaseLoginFragment(), LoginTypeAdapter.OnItemClickListener {

    /**
     * Assigned in onCreateView. Reading it earlier throws, because it is lateinit.
     */
    private lateinit var parentView: View

    /**
     * Every provider is given this same instance. Each callback only logs and forwards, so
     * loginController learns which provider finished only through openType.
     */
    private val loginListener: LoginCallback = object : LoginCallback() {
        override fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {
            Log.d("QGLoginFragment", "loginSuccessful $openType")
            loginController.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        override fun onError(message: String) {
            Log.d("QGLoginFragment", "loginError $message")
            loginController.onLoginError(message)
        }

        override fun onLoginCancel() {
            Log.d("QGLoginFragment", "loginCancel")
            loginController.onLoginCancel()
        }
    }

    /**
     * Created on the first tap or on the first activity result with the Facebook flag on. Lazy
     * makes setCallback run once per fragment.
     */
    private val fbLogin: FacebookLogin by lazy {
        FacebookLogin().apply {
            setCallback(loginListener)
        }
    }

    /**
     * requireActivity throws if the fragment is not attached on first access, so this must first
     * be touched while attached.
     */
    private val googleLogin: GoogleAuthHelper by lazy {
        GoogleAuthHelper().apply {
            setup(requireActivity(), loginListener)
        }
    }

    private val gameCenterLogin: GameCenterLogin by lazy {
        GameCenterLogin(requireActivity()).apply {
            setup(loginListener)
        }
    }

    private val otherLogin: OtherLogin by lazy {
        OtherLogin().apply {
            setup(requireActivity(), loginListener)
        }
    }

    private val twitterManager: TwitterManager by lazy {
        TwitterManager().apply {
            setup(requireActivity(), loginListener)
        }
    }

    private val lineLogin: LineLogin by lazy {
        LineLogin().apply {
            setup(requireActivity(), loginListener)
        }
    }

    /**
     * No list row uses this provider. It is only created and used in onActivityResult when
     * isExtraEnabled is set.
     */
    private val extraLogin: ExtraLogin by lazy {
        ExtraLogin().apply {
            setup(requireActivity(), loginListener)
        }
    }

    /**
     * AccountLogin has no constructor call, so apply configures the shared object (or companion)
     * itself, not a new instance.
     */
    private val accountLogin: AccountLogin by lazy {
        AccountLogin.apply {
            setup(requireActivity(), loginListener)
        }
    }

    /**
     * Unlike the others, setup gets no activity. The activity is passed later to startLogin.
     */
    private val appleLogin: AppleLogin by lazy {
        AppleLogin().apply {
            setup(loginListener)
        }
    }

    /**
     * The order of the flag checks is the display order. For example, with only guest and Google
     * enabled, the list holds ids "1" then "8".
     */
    private fun createLoginItems(): List<LoginItemBean> {
        val items = mutableListOf<LoginItemBean>()
        // When the fragment is detached, this returns an empty list, so the adapter shows no rows.
        val context = activity ?: return items
        if (AccountFeatureFlags.isGuestEnabled) {
            items.add(
                LoginItemBean("1", R.drawable.hw_guest_normal, R.drawable.hw_guest_selected, context.getString(R.string.hw_guest))
            )
        }
        if (AccountFeatureFlags.isGoogleEnabled) {
            items.add(
                LoginItemBean("8", R.drawable.hw_google_normal, R.drawable.hw_google_seleted, context.getString(R.string.ph_login_google))
            )
        }
        if (AccountFeatureFlags.isTwitterEnabled) {
            items.add(
                LoginItemBean("10", R.drawable.hw_x_normal, R.drawable.hw_x_selected, context.getString(R.string.ph_login_tw))
            )
        }
        if (AccountFeatureFlags.isFacebookEnabled) {
            items.add(
                LoginItemBean("6", R.drawable.hw_fb_normal, R.drawable.hw_fb_selected, context.getString(R.string.ph_login_fb))
            )
        }
        if (AccountFeatureFlags.isLineEnabled) {
            items.add(
                LoginItemBean("11", R.drawable.hw_line_normal, R.drawable.hw_line_selected, context.getString(R.string.ph_login_line))
            )
        }
        if (AccountFeatureFlags.isAppleEnabled) {
            items.add(
                LoginItemBean("16", R.drawable.hw_apple_normal, R.drawable.hw_apple_selected, context.getString(R.string.ph_login_apple))
            )
        }
        if (AccountFeatureFlags.isGameCenterEnabled) {
            items.add(
                LoginItemBean("7", R.drawable.hw_gp_normal, R.drawable.hw_gp_selected, context.getString(R.string.ph_login_game_center))
            )
        }
        return items
    }

    /**
     * The when has no else branch, so an id that has no case here does nothing when tapped.
     */
    override fun onItemClick(type: String) {
        when(type) {
            "1" -> {
                loginController.loginAsGuest()
                Analytics.logEvent("sdk_login_click_guest", null)
            }
            "6" -> {
                // Facebook state in Session is reset before each new attempt starts, not after.
                Session.resetFacebook()
                fbLogin.start(activity)
                Analytics.logEvent("sdk_login_click_fb", null)
            }
            "7" -> {
                gameCenterLogin.startLogin()
                Analytics.logEvent("sdk_login_click_game_center", null)
            }
            "8" -> {
                // Google state is reset before the flow begins, as with Facebook.
                Session.resetGoogle()
                setLoginMessage("")
                googleLogin.startLogin(activity)
                Analytics.logEvent("sdk_login_click_gg", null)
            }
            "10" -> {
                twitterManager.startLogin(activity) // Handle Twitter login
                Analytics.logEvent("sdk_login_click_tw", null)
            }
            "11" -> {
                // Line and Apple log the event before starting the flow, while the other branches
                // log after it. This means their event is recorded even if starting throws.
                Analytics.logEvent("sdk_login_click_line", null)
                lineLogin.startLogin(activity)
            }
            "16" -> {
                Analytics.logEvent("sdk_login_click_apple", null)
                appleLogin.startLogin(activity)
            }
        }
    }

    /**
     * Results are not routed by requestCode here. Every enabled provider receives the same
     * requestCode, resultCode and data, in this fixed order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (AccountFeatureFlags.isGoogleEnabled) {
            googleLogin.onActivityResult(requestCode, resultCode, data)
            // This runs after every activity result while Google is enabled, whatever the
            // requestCode.
            finishGoogleSignIn()
        }
        if (AccountFeatureFlags.isFacebookEnabled) {
            fbLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (AccountFeatureFlags.isTwitterEnabled) {
            twitterManager.onActivityResult(requestCode, resultCode, data)
        }
        if (AccountFeatureFlags.isLineEnabled) {
            lineLogin.onActivityResult(requestCode, resultCode, data)
        }
        // ExtraLogin has no row in createLoginItems, so this is its only use in this fragment.
        if (AccountFeatureFlags.isExtraEnabled) {
            extraLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (AccountFeatureFlags.isGameCenterEnabled) {
            gameCenterLogin.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The item list is built once per view. A flag change shows up only after the view is created
     * again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("QGLoginFragment", "onCreateView")
        parentView = inflater.inflate(R.layout.hw_fragment_login_no_account, container, false)
        setupRecyclerView(parentView)
        return parentView
    }

    override fun onStop() {
        Log.d("QGLoginFragment", "onStop")
        super.onStop()
    }

    /**
     * The options are read from createLoginItems at this moment. The adapter is not told of later
     * changes.
     */
    private fun setupRecyclerView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        val adapter = LoginTypeAdapter(createLoginItems())
        recyclerView.adapter = adapter
        // Tapped rows call back into onItemClick.
        adapter.itemClickListener = this
    }

    /**
     * Session and QGDataManager are cleared before the controller runs, so the controller sees the
     * cleared state.
     */
    override fun onBackPressed(): Boolean {
        // Clear session data
        Session.clearSession()
        QGDataManager.clear()

        // Delegate back press to controller
        loginController.onBackPressed()

        // Always returns true, whatever the controller does.
        return true // Consume the back press
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
