/*
 * Handles heartbeat responses: when the time-limit feature flag is on and a current activity
 * exists, it reads online minutes from the response and may show a notice dialog. From 150 to 179
 * minutes an acknowledgement dialog appears once per user key, tracked in DialogStateStore. At 180
 * or more, every response shows a dialog whose button ends the process. Below 150 the shown flag
 * is cleared so the warning can appear again. Failures are only logged.
 */
package heartbeat

import android.util.Log
import android.view.View
import app.share.AlertDialogBuilder
import app.share.DialogStateStore
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.SdkCore
import com.qualazo.android.sdk.utils.log.BBTLog
import org.json.JSONObject
import session.QGDataManager
import kotlin.system.exitProcess

class HeartbeatCallback : ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        if (QGDataManager.config.featureConfig.vnTimeLimitEnabled) {
            try {
                val currentActivity = SdkCore.getInstance().currentActivity()
                if (currentActivity != null) {
                    val onlineMinutes = result.getJSONObject("data").getInt("online_minutes")
                    // Combines channel and user id, so the shown flag is tracked per channel and
                    // user; a null userData puts the text null into the key.
                    val userKey = "${QGDataManager.channel}${QGDataManager.userData?.uid}"
                    val showed = DialogStateStore.instance!!.isShown(userKey, false)
                    BBTLog.i("----heartbeat 150min dialog isShowed:$showed")
                    if (onlineMinutes in 150..<180) {
                        //只弹框一次
                        if (!showed) {
                            DialogStateStore.instance!!.setShown(userKey, true)
                            AlertDialogBuilder.Builder(currentActivity)
                                .setTitle(currentActivity.getString(R.string.hw_notice))
                                .setMessage(currentActivity.getString(R.string.ph_vn_time_limit_150))
                                .setPositiveButton(
                                    currentActivity.getString(R.string.hw_network_dialog_ok),
                                    ::ignoreClick
                                ).build().show()
                        }
                    } else if (onlineMinutes >= 180) {
                        AlertDialogBuilder.Builder(currentActivity)
                            .setTitle(currentActivity.getString(R.string.hw_notice))
                            .setMessage(currentActivity.getString(R.string.ph_vn_time_limit_180))
                            .setPositiveButton(
                                currentActivity.getString(R.string.hw_network_dialog_ok),
                                ::exitApp
                            ).build().show()
                    } else {
                        //低于阈值重置弹框状态
                        DialogStateStore.instance!!.setShown(userKey, false)
                    }
                }
            } catch (e: Exception) {
                // Any failure, such as a missing data or online_minutes field, is swallowed here
                // and only logged.
                BBTLog.e("---越南时间限制弹窗失败")
            }
        }
    }

    override fun onFailed(error: ApiException) {
        Log.w("QGHeartBeatHelper", error.message ?: "onFailed")
    }

    companion object{
        private fun ignoreClick(v:View) {}

        private fun exitApp(v:View){
            // Button handler for the 180-minute dialog; it ends the whole process with status 0.
            exitProcess(0)
        }
    }
}
