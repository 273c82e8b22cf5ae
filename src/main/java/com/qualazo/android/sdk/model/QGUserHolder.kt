package com.qualazo.android.sdk.model

/**
 * A login result: stateCode 1 success, 2 cancel, 3 error with msg.
 */
data class QGUserHolder(var stateCode: Int = 0, var msg: String? = null)
