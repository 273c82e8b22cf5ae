package app.share

import android.content.Context

/**
 * Whether the user accepted the user agreement and privacy policy; false until saved.
 */
object AgreementStore {
    private const val PREFS = "qg_agreement"

    fun saveAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("agreed", agreed).apply()
    }

    fun loadAgreed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agreed", false)
}
