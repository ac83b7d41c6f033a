package com.landaren.combo.trace

import android.util.Log
import org.json.JSONObject

/**
 * The SDK's trace channel: each event is recorded on Android's log as one JSON line.
 */
object H5LogProxy {
    const val TAG = "H5LogProxy"

    @JvmStatic
    fun recordEvent(event: Map<String, Any?>) {
        Log.i(TAG, JSONObject(event).toString())
    }
}
