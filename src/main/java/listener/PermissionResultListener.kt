package listener

/**
 * Receives whether a requested permission ended up granted.
 */
fun interface PermissionResultListener {
    fun onResult(granted: Boolean)
}
