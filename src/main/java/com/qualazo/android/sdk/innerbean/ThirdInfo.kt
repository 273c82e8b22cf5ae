package com.qualazo.android.sdk.innerbean

import com.google.gson.annotations.JsonAdapter
import com.qualazo.android.sdk.http.bean.BooleanTypeAdapter

/**
 * The bind state of one provider. bid is the provider's open type ("1" is email); buid is the uid
 * the provider account is bound to.
 */
class ThirdInfo {
    @JsonAdapter(BooleanTypeAdapter::class)
    var isBind: Boolean = false
    var otherAccountName: String = ""
    var bid: String? = null
    var buid: String? = null
}
