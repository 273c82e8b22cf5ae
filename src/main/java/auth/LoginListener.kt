package auth

/**
 * Told when the QooApp logout that comes before a fresh QooApp login has finished.
 */
interface LoginListener {
    fun onLogoutSuccess()
}
