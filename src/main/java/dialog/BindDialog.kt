package dialog

import android.app.Activity
import android.app.AlertDialog
import app.share.BindEmailHelper
import com.qualazo.android.sdk.R

/**
 * Warns a guest that leaving (switching account or logging out) loses the account unless it is
 * bound first. Bind opens the email bind; Continue leaves anyway; back cancels.
 */
class BindDialog(
    activity: Activity,
    cancelable: Boolean,
    callback: Callback,
) : AlertDialog(activity) {

    interface Callback {
        fun onCancel()

        /** The user chose to leave without binding. */
        fun onLogout()

        /** The email bind screen was opened. */
        fun onBindSuccess() {}

        fun onDismiss() {}
    }

    init {
        setCancelable(cancelable)
        setTitle(activity.getString(R.string.hw_gameTips_title))
        setMessage(activity.getString(R.string.hw_bind_dialog_tips))
        // Both buttons dismiss the dialog after their action.
        setButton(BUTTON_POSITIVE, activity.getString(R.string.hw_accountCenter_bind)) { _, _ ->
            BindEmailHelper.bindEmail(activity, false, "1")
            callback.onBindSuccess()
        }
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.hw_bind_dialog_continue)) { _, _ ->
            callback.onLogout()
        }
        setOnCancelListener { callback.onCancel() }
        setOnDismissListener { callback.onDismiss() }
    }
}
