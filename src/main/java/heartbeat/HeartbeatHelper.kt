/*
 * Sends heartbeat requests to /api/user/heartbeat from the main thread. start sends one at once
 * and schedules a runnable that sends again and reposts itself every 60 seconds. stop cancels the
 * pending runnable. Role id, server and name go along when role info exists; otherwise the
 * parameters are null.
 */
package heartbeat

import android.os.Handler
import android.os.Looper
import com.qualazo.android.sdk.utils.log.BBTLog
import session.QGDataManager

object HeartbeatHelper {
    // Sends a heartbeat and reschedules itself every minute
    private val heartbeatRunnable: Runnable = object : Runnable {
        override fun run() {
            sendHeartbeatRequest()
            handler.postDelayed(this, 60 * 1000)
        }
    }
    private val handler = Handler(Looper.getMainLooper())

    private fun sendHeartbeatRequest() {
        BBTLog.print("----sendHeartbeatRequest")
        val roleInfo = QGDataManager.roleInfo
        val requestParams: HashMap<String, Any?>? = if (roleInfo != null) hashMapOf(
            "game_role_id" to roleInfo.roleId,
            "server_name" to roleInfo.serverId,
            "game_role_name" to roleInfo.roleName,
        ) else null
        BBTLog.print("requestParams: $requestParams")
        HttpUtils.postAsync(
            "/api/user/heartbeat",
            requestParams,
            HeartbeatCallback()
        )
    }

    fun start() {
        sendHeartbeatRequest()

        // Removing first keeps repeated start calls from stacking parallel loops.
        handler.removeCallbacks(heartbeatRunnable)
        handler.postDelayed(heartbeatRunnable, 60 * 1000)
    }

    fun stop() {
        handler.removeCallbacks(heartbeatRunnable)
    }

    fun getHandler(): Handler {
        return handler
    }
}
