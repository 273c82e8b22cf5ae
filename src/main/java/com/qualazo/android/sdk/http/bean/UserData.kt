package com.qualazo.android.sdk.http.bean

import com.qualazo.android.sdk.innerbean.BindInfo
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Some properties differ from their JSON keys, such as login_type to openType and identify_age to
 * age. is_guest, is_new and prereg are converted to Boolean through BooleanTypeAdapter.
 */
data class UserData(
    @JsonName("uid")
    var uid: String,
    @JsonName("username")
    var username: String,
    @JsonName("mobile")
    var mobile: String?,
    @JsonName("nickname")
    var nickName: String?,
    @JsonName("login_type")
    var openType: String?,
    @JsonName("is_guest")
    @JsonAdapter(value = BooleanTypeAdapter::class)
    var isGuest: Boolean,
    @JsonName("is_new")
    @JsonAdapter(value = BooleanTypeAdapter::class)
    var isNewUser: Boolean,

    @JsonName("pushToken")
    val pushToken: String?,
    @JsonName("fbName")
    val fbName: String?,
    @JsonName("token")
    val token: String?,
    @JsonName("tips")
    val tips: String?,
    @JsonName("binds")
    var bindInfo: BindInfo?,
    @JsonName("prereg")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isPreRegister: Boolean,
    @JsonName("identify_age")
    var age:Int
)
