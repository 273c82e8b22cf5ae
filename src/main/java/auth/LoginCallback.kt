package auth

/**
 * The one result channel of every provider wrapper. uid is the provider's own account id,
 * accessToken its token, appToken a second secret (Twitter's token secret), openType the provider
 * code: "6" Facebook, "7" Play Games, "8" Google, "10" Twitter, "11" LINE, "16" Apple.
 */
abstract class LoginCallback {
    open fun onSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String?) {}

    open fun onError(message: String) {}

    open fun onLoginCancel() {}
}
