package app.share

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import com.qualazo.android.sdk.R

/**
 * The SDK's one-button alert.
 */
class AlertDialogBuilder {

    /**
     * Title, message and one button. The dialog cannot be cancelled, so the button is the only
     * way out: a click runs its action with the button view, then dismisses the dialog.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var buttonText: String? = null
        private var onClick: ((View) -> Unit)? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setPositiveButton(text: String, onClick: (View) -> Unit): Builder {
            buttonText = text
            this.onClick = onClick
            return this
        }

        fun create(): Dialog {
            val action = onClick
            return AlertDialog.Builder(context, R.style.AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText) { dialog, which ->
                    action?.invoke((dialog as AlertDialog).getButton(which))
                }
                .setCancelable(false)
                .create()
        }

        fun build(): Dialog = create()
    }
}
