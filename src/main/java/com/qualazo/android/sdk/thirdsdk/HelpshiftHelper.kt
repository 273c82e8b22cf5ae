/*
 * Wraps the Helpshift support SDK in one process-wide object. init reads HS_ settings through
 * MetaDataReader, turns resource names into resource ids, and installs the SDK. Every other method
 * forwards to Helpshift only after that install has succeeded. The inited flag is the only shared
 * state, so init has to run first: calls made before it, or after it returned early, do nothing.
 */
package com.qualazo.android.sdk.thirdsdk

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.Log
import app.share.MetaDataReader
import app.share.ResourceUtils
import com.helpshift.Helpshift
import com.helpshift.HelpshiftEventsListener
import com.helpshift.UnsupportedOSVersionException

internal object HelpshiftHelper {
    private const val TAG = "QGHelpshiftHelper"

    /**
     * Set to true only after Helpshift.install returns without throwing, and never reset; every
     * forwarding method checks it first.
     */
    private var inited = false

    /**
     * Builds the install config step by step. Optional keys are added only when their meta-data
     * value is non-empty, so they are left out of the map rather than set to blank. If HS_App_Id
     * or HS_Domain_Name is null or empty, init returns early and inited stays false.
     */
    fun init(application: Application) {
        val config: MutableMap<String, Any> = HashMap()

        // helpshift config options begin
        config["enableInAppNotification"] =
            MetaDataReader.getBoolean(application, "HS_InAppNotification")
        // Falls back to SCREEN_ORIENTATION_UNSPECIFIED when HS_ScreenOrientation is not given.
        config["screenOrientation"] =
            MetaDataReader.getInt(application, "HS_ScreenOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        config["enableLogging"] =
            MetaDataReader.getBoolean(application, "HS_Logging")
        // TODO : config 下面的 key 需要在 AndroidManifest.xml 文件中的 meta-data 中配置
        val notificationIconName = MetaDataReader.getString(application, "HS_NotificationIcon")
        // TextUtils.isEmpty is true for both null and "", so the !! below is reached only with a
        // non-null name, which is looked up as a drawable resource id.
        if (!TextUtils.isEmpty(notificationIconName)) {
            config["notificationIcon"] =
                ResourceUtils.getResourceId(application, "drawable", notificationIconName!!)
        }

        val notificationLargeIconName =
            MetaDataReader.getString(application, "HS_NotificationLargeIcon")
        if (!TextUtils.isEmpty(notificationLargeIconName)) {
            config["notificationLargeIcon"] =
                ResourceUtils.getResourceId(application, "drawable", notificationLargeIconName!!)
        }

        val notificationSoundName =
            MetaDataReader.getString(application, "HS_NotificationSoundId")
        // The sound is resolved from the raw resource type, unlike the two icons, which are
        // drawables.
        if (!TextUtils.isEmpty(notificationSoundName)) {
            // 获取铃声资源id
            config["notificationSoundId"] =
                ResourceUtils.getResourceId(application, "raw", notificationSoundName!!)
        }

        val notificationChannelId =
            MetaDataReader.getString(application, "HS_NotificationChannelId")
        if (!TextUtils.isEmpty(notificationChannelId)) {
            config["notificationChannelId"] = notificationChannelId!!
        }

        // These are read after the optional settings but checked before any install attempt, so an
        // empty id or domain skips install entirely.
        val appId: String? = MetaDataReader.getString(application, "HS_App_Id")
        val appDomain: String? = MetaDataReader.getString(application, "HS_Domain_Name")
        // helpshift config options end
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appDomain)) {
            return
        }
        // Checks that the Helpshift class can be loaded before calling into it. On failure the
        // message is logged and init returns, leaving inited false.
        try {
            Class.forName("com.helpshift.Helpshift")
        } catch (e: Exception) {
            Log.e(TAG, "class forName exception " + e.message)
            return
        }
        // An UnsupportedOSVersionException is logged and swallowed, so inited stays false and
        // every later call on this object does nothing.
        try {
            Helpshift.install(application, appId, appDomain, config)
            inited = true
        } catch (e: UnsupportedOSVersionException) {
            Log.e(TAG, "exception " + e.message)
        }
    }

    /**
     * Passes both values to Helpshift.login in a map under the keys userId and userName.
     */
    fun login(userId: String, userName: String) {
        if (!inited) {
            return
        }
        val userConfig: MutableMap<String, String> = HashMap()
        userConfig["userId"] = userId
        userConfig["userName"] = userName
        Helpshift.login(userConfig)
    }

    fun logout() {
        if (!inited) {
            return
        }
        Helpshift.logout()
    }

    fun requestUnreadMessageCount(shouldFetchFromServer: Boolean) {
        if (!inited) {
            return
        }
        Helpshift.requestUnreadMessageCount(shouldFetchFromServer)
    }

    /**
     * The caller's config map goes to Helpshift unchanged; it is separate from the install config
     * built in init.
     */
    fun showConversation(activity: Activity, config: MutableMap<String, Any>) {
        if (!inited) {
            return
        }
        Helpshift.showConversation(activity, config)
    }

    fun showFAQSection(activity: Activity, publish_id: String, config: MutableMap<String, Any>) {
        if (!inited) {
            return
        }
        Helpshift.showFAQSection(activity, publish_id, config)
    }

    fun showSingleFAQ(activity: Activity, publish_id: String, config: MutableMap<String, Any>) {
        if (!inited) {
            return
        }
        Helpshift.showSingleFAQ(activity, publish_id, config)
    }

    fun showFAQs(activity: Activity, config: MutableMap<String, Any>) {
        if (!inited) {
            return
        }
        Helpshift.showFAQs(activity, config)
    }

    fun leaveBreadCrumb(breadCrumb: String) {
        if (!inited) {
            return
        }
        Helpshift.leaveBreadCrumb(breadCrumb)
    }

    fun clearBreadCrumbs() {
        if (!inited) {
            return
        }
        Helpshift.clearBreadCrumbs()
    }

    /**
     * A listener passed in before a successful init is dropped, not kept, so it has to be set
     * again after init.
     */
    fun setListener(listener: HelpshiftEventsListener) {
        if (!inited) {
            return
        }
        Helpshift.setHelpshiftEventsListener(listener)
    }

    /**
     * Push payloads that arrive before a successful init are discarded.
     */
    fun handlePush(data: Map<String, String>) {
        if (!inited) {
            return
        }
        Helpshift.handlePush(data)
    }

    /**
     * 注册firebase token
     * @param firebaseNewToken FCM给出来的token
     */
    fun registerPushToken(firebaseNewToken: String) {
        // A token received before a successful init is dropped rather than kept for later.
        if (!inited) {
            return
        }
        Helpshift.registerPushToken(firebaseNewToken)
    }

    /**
     * 设置客服SDK使用的语言环境
     */
    fun setLanguage(lang: String) {
        if (!inited) {
            return
        }
        Helpshift.setLanguage(lang)
    }
}
