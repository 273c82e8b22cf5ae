/*
 * Declares the calls for emailing a reset code, resetting the password with it, and dismissing
 * loading.
 */
package login

interface EmailVerifyCallback {
    fun sendResetCode(email: String, type: Int)
    fun resetPassword(email: String, code: String, password: String)
    fun dismissLoading()
}
