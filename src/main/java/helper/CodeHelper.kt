package helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.qualazo.android.sdk.R

/**
 * Binds an email form (email, code, password, the send-code button and the submit button) and runs
 * the send-code countdown. The end of a running countdown is remembered across forms, so a form
 * opened again resumes it.
 */
class CodeHelper(private val activity: Activity, root: View) {
    private val emailInput: EditText? = root.findViewById(R.id.et_email)
    private val codeInput: EditText? = root.findViewById(R.id.et_code)
    private val passwordInput: EditText? = root.findViewById(R.id.et_password)
    private val sendButton: TextView? = root.findViewById(R.id.btn_send_code)
    private val sendText = sendButton?.text
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = Runnable { tick() }

    var onSendCodeClick: ((View) -> Unit)? = null
    var onRegisterClick: ((View) -> Unit)? = null

    init {
        sendButton?.setOnClickListener { v -> onSendCodeClick?.invoke(v) }
        root.findViewById<View>(R.id.btn_register)?.setOnClickListener { v -> onRegisterClick?.invoke(v) }
    }

    fun getEmail(): String? = emailInput?.text?.toString()?.trim()

    fun getCode(): String? = codeInput?.text?.toString()?.trim()

    fun getPassword(): String? = passwordInput?.text?.toString()?.trim()

    /** Disables the send button for the given seconds, showing the seconds left. */
    fun startCountdown(seconds: Int) {
        endTime = SystemClock.elapsedRealtime() + seconds * 1000L
        tick()
    }

    fun resetCountdown() {
        endTime = 0
        handler.removeCallbacks(ticker)
        sendButton?.isEnabled = true
        sendButton?.text = sendText
    }

    /** Continues a countdown that was still running when this form was made. */
    fun resume() {
        if (endTime > 0) tick()
    }

    private fun tick() {
        handler.removeCallbacks(ticker)
        val left = (endTime - SystemClock.elapsedRealtime() + 999) / 1000
        if (left <= 0) {
            resetCountdown()
            return
        }
        if (activity.isFinishing) return
        sendButton?.isEnabled = false
        sendButton?.text = "${left}s"
        handler.postDelayed(ticker, 1000)
    }

    companion object {
        /** elapsedRealtime at which the running countdown ends; 0 when none runs. */
        private var endTime = 0L
    }
}
