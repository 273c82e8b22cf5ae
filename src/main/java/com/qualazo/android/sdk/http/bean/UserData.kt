/*
 * Gson-mapped user account record covering identity, login type, guest and new-user flags, tokens,
 * bound accounts, pre-registration and age.
 */
package com.qualazo.android.sdk.http.bean

import com.qualazo.android.sdk.innerbean.BindInfo
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Several properties differ from their JSON keys, for example nickname to nickName, login_type to
 * openType and binds to bindInfo. The is_guest, is_new and prereg values are parsed by
 * BooleanTypeAdapter instead of Gson's default boolean handling. uid and username are declared
 * non-null.
 */
data class UserData(
    @SerializedName("uid")
    var uid: String,
    @SerializedName("username")
    var username: String,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("nickname")
    var nickName: String?,
    @SerializedName("login_type")
    var openType: String?,
    @SerializedName("is_guest")
    @JsonAdapter(value = BooleanTypeAdapter::class)
    var isGuest: Boolean,
    @SerializedName("is_new")
    @JsonAdapter(value = BooleanTypeAdapter::class)
    var isNewUser: Boolean,

    @SerializedName("pushToken")
    val pushToken: String?,
    @SerializedName("fbName")
    val fbName: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("tips")
    val tips: String?,
    @SerializedName("binds")
    var bindInfo: BindInfo?,
    @SerializedName("prereg")
    @JsonAdapter(BooleanTypeAdapter::class)
    val isPreRegister: Boolean,
    @SerializedName("identify_age")
    var age:Int
)
