/*
 * Declares the calls for emailing a verification code and then registering with it.
 */
package login

interface EmailRegisterCallback {
    fun sendEmailCode(email: String, type: Int)
    fun registerWithEmail(email: String, code: String, password: String?, referralCode: String)
}
