/*
 * Gson-mapped feedback record holding feedback and delete URLs plus an integer read status.
 */
package com.qualazo.android.sdk.http.bean

import com.google.gson.annotations.SerializedName

data class FeedbackBean(
    @SerializedName("feedback_url")
    var feedback_url: String,
    @SerializedName("delete_url")
    var delete_url: String,
    @SerializedName("read_status")
    var read_status: Int
)
