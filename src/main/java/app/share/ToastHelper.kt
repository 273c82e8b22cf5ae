package app.share

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Short toasts on the application context, shown on the main thread from any thread.
 */
object ToastHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Does nothing when the context or the text is null.
     */
    fun show(context: Context?, message: String?) {
        if (context == null || message == null) return
        val appContext = context.applicationContext ?: context
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show() }
        }
    }

    fun show(context: Context, resId: Int) {
        show(context, context.getString(resId))
    }
}
