/*
 * Writes PorteOS debug and error lines to Android's log.
 */
package com.landaren.platform.account.oversea.sdk.internal.shared.logging

import android.util.Log

internal object LogUtils {
    private const val TAG = "PorteOS"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * JsFactory passes its own tag here.
     */
    fun e(msg: String, tag: String = TAG) {
        Log.e(tag, msg)
    }
}
