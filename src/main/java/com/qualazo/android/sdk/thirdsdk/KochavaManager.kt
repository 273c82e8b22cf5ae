/*
 * Provides the IDataReport callbacks and several event-tracking entry points on one process-wide
 * object. Events can be tracked by name alone, with string or map parameters, or with a Kochava
 * EventTypeApi. Every method body is empty, so each call returns without any effect.
 */
package com.qualazo.android.sdk.thirdsdk

import android.content.Context
import com.android.billingclient.api.Purchase
import com.kochava.tracker.events.EventTypeApi

object KochavaManager : IDataReport {
    private const val TAG = "QGKochava"
    private var inited = false

    fun init(context: Context) {

    }

    fun trackCustomEvent(eventName: String?) {

    }

    fun trackCustomEvent(eventName: String?, params: String) {

    }

    /**
     * Takes an event type from the Kochava tracker library together with a name and an optional
     * parameter map.
     */
    fun track(eventType: EventTypeApi, name: String?, params: Map<String, Any>?) {

    }

    fun trackCustomEvent(eventName: String?, params: Map<String, Any>?) {

    }

    override fun registerSuccess(uid: String, userName: String, openType: String) {

    }

    override fun loginSuccess(uid: String, userName: String, openType: String) {

    }

    override fun paySuccess(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        orderAmount: Double,
        currency: String,
        purchase: Purchase?
    ) {

    }


}
