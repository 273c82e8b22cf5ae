/*
 * Holds one login option's type key, normal and pressed icon resources, and title.
 */
package app.login

data class LoginItemBean(
    val loginType: String,
    val iconNormal: Int,
    val iconSelected: Int,
    val title: String
)
