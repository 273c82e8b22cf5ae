package com.qualazo.android.sdk.http.bean

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Each property is read from the JSON key of the same name.
 */
data class FeedbackBean(
    @JsonName("feedback_url")
    var feedback_url: String,
    @JsonName("delete_url")
    var delete_url: String,
    @JsonName("read_status")
    var read_status: Int
)
