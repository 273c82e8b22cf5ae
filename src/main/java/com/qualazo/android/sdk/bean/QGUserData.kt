package com.qualazo.android.sdk.bean

/**
 * The user snapshot handed to the game in onLoginFinished.
 */
class QGUserData {
    var uid: String? = null
    var displayUid: String? = null
    var userName: String? = null
    var token: String? = null
    var openType: String? = null
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var isPreReg: Boolean = false
}
