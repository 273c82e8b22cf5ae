package com.qualazo.android.sdk.innerbean

/**
 * The "binds" object of a login or bind answer: one entry per provider, named by the server's keys.
 */
class BindInfo {
    var bindFB: ThirdInfo? = null
    var bindGoogle: ThirdInfo? = null
    var bindEmail: ThirdInfo? = null
    var bindVK: ThirdInfo? = null
    var bindPlay: ThirdInfo? = null
    var bindLine: ThirdInfo? = null
    var bindTwitter: ThirdInfo? = null
    var bindNaver: ThirdInfo? = null
    var bd94hi: ThirdInfo? = null
    var bdTapTap: ThirdInfo? = null
    var bdPPID: ThirdInfo? = null
    var signApple: ThirdInfo? = null
}
