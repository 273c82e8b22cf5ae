package config

/**
 * Where the server puts the "delete account" entry (AccountConfig.deleteAccountEntry); 0 hides it.
 */
object AccountConstants {
    const val DELETE_ACCOUNT_IN_CENTER = 1
    const val DELETE_ACCOUNT_IN_SETTINGS = 2
}
