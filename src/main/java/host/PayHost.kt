package host

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.share.LoadingDialog
import com.qualazo.android.sdk.SdkCore

/**
 * The SDK's loading dialog. Cancelling it (back) tells the host activity when it is a Callback;
 * dismissing it tells the host activity and the callback SdkCore holds.
 */
class PayHost : DialogFragment() {

    /**
     * Screens override only the call they need.
     */
    interface Callback {
        fun onCancel() {}
        fun onDismiss() {}
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = LoadingDialog(requireContext())

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as? Callback)?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val host = activity as? Callback
        host?.onDismiss()
        SdkCore.getInstance().payHostCallback?.takeIf { it !== host }?.onDismiss()
    }

    companion object {
        @JvmStatic
        fun create(): PayHost = PayHost()
    }
}
