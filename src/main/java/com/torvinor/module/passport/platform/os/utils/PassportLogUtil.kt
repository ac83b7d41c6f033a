package com.torvinor.module.passport.platform.os.utils

import android.util.Log
import com.landaren.combo.trace.H5LogProxy

/**
 * The passport module's log: d and i go to Android's log, the h5Log reports through H5LogProxy.
 */
object PassportLogUtil {
    private const val TAG = "PassportOS"

    fun d(msg: String, t: Throwable? = null) {
        Log.d(TAG, msg, t)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun h5LogErrorReport(msg: String, tag: String) {
        H5LogProxy.recordEvent(mapOf("module" to "passport", "level" to "error", "tag" to tag, "msg" to msg))
    }

    fun h5LogInfoReport(info: Map<String, Any?>) {
        H5LogProxy.recordEvent(mapOf("module" to "passport", "level" to "info") + info)
    }
}
