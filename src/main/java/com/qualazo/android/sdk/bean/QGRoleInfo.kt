package com.qualazo.android.sdk.bean

/**
 * The game role last reported by submitRoleInfo or carried by a pay call.
 */
class QGRoleInfo {
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var vipLevel: String? = null
    var roleBalance: String? = null
}
