package com.qualazo.android.sdk.marking.bean

/**
 * The answer of /api/user/rating/latest: show is 1 when the player should be asked for a store
 * rating, url is the store page to open ("" means this app's Play Store page).
 */
data class MarkingBean(var show: Int = 0, var url: String? = null)
