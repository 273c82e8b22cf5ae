package app.share

import filter.PasswordInputFilter

/**
 * A password is 6 to 20 characters that PasswordInputFilter allows.
 */
object PasswordValidator {
    fun isValid(password: String): Boolean =
        password.length in 6..20 && password.all { PasswordInputFilter.isAllowed(it) }
}
