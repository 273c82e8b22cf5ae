package tools

import android.content.Context
import com.qualazo.android.sdk.SdkCore

object CommonUtils {
    /**
     * True when this install holds an unclaimed pre-registration reward (the "preRegistration"
     * flag BillingHelper.checkPreRegistration sets), so logins send prereg=1. Needs a channel.
     */
    fun hasPreRegistration(channel: String?): Boolean {
        if (channel.isNullOrEmpty()) return false
        val context = SdkCore.getInstance().context ?: return false
        return context.getSharedPreferences("preRegistration", Context.MODE_PRIVATE)
            .getBoolean("preRegistration", false)
    }
}
