/*
 * Holds one flag and one account name per provider; the flags start false and the names null until
 * they are set.
 */
package com.qualazo.android.sdk.bean

/**
 * The bind state of every provider, as handed to the game. Unknown providers stay unbound.
 */
class QGUserBindInfo {
    /**
     * There are twelve flags but only eleven name fields: bind94Hi is the one flag with no account
     * name beside it.
     */
    var bindFacebook: Boolean = false
    var bindGoogle: Boolean = false
    var bindEmail: Boolean = false
    var bindVk: Boolean = false
    var bindPlay: Boolean = false
    var bindLine: Boolean = false
    var bindTwitter: Boolean = false
    var bindNaver: Boolean = false
    var bind94Hi: Boolean = false
    var bindTapTap: Boolean = false
    var bindPPID: Boolean = false
    var bindApple: Boolean = false

    /**
     * Each name pairs with the flag of the same provider above. A name stays null unless it is
     * set, even when its flag is true.
     */
    var fbAccountName: String? = null
    var googleAccountName: String? = null
    var emailAccountName: String? = null
    var vkAccountName: String? = null
    var playAccountName: String? = null
    var lineAccountName: String? = null
    var twitterAccountName: String? = null
    var naverAccountName: String? = null
    var tapTapAccountName: String? = null
    var ppidAccountName: String? = null
    var appleAccountName: String? = null
}
