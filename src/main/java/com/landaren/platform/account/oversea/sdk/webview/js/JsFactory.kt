package com.landaren.platform.account.oversea.sdk.webview.js

import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The bridges a page may call, each registered under its class name, which a message names as
 * its "method".
 */
internal object JsFactory {
    private val bridges = ConcurrentHashMap<String, BaseBridge>()

    /** A later bridge of the same class, such as one for another WebView, replaces the earlier. */
    fun register(bridge: BaseBridge) {
        bridges[bridge.javaClass.simpleName] = bridge
    }

    /** A clone of the bridge the message names, or null for a message it can't read or a name it doesn't know. */
    fun create(msg: String?): BaseBridge? {
        return try {
            bridges[JSONObject(msg ?: return null).optString("method")]?.clone()
        } catch (e: Exception) {
            LogUtils.e("create bridge error, msg : $msg , e : $e", tag = "porteOSNonUI/json")
            null
        }
    }
}
