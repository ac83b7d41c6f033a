/*
 * Receives messages that page JavaScript posts through the interface and dispatches each one to a
 * bridge. The message is a JSON string: JsFactory.create picks the bridge from it, then getData
 * and getCallback parse it again on their own. Each of them pulls out one field, and on a parse
 * error it logs the problem and returns null.
 */
package com.landaren.platform.account.oversea.sdk.webview.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import org.json.JSONObject
import java.io.UnsupportedEncodingException

/**
 *
 * The bridge js object receiver and another response to js invoking.
 */
internal class JsBridge(val webView: WebView) {

    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun postMessage(msg: String?) {
        LogUtils.d("js bridge post message : $msg")
        // A null result from JsFactory.create skips invoke, so the message is dropped without any
        // reply.
        JsFactory.create(msg)?.invoke(webView, getData(msg), getCallback(msg))
    }

    /**
     * Get the invoking data from original data.
     */
    private fun getData(msg: String?): JSONObject? {
        // A null or empty message returns null without logging.
        if (TextUtils.isEmpty(msg)) {
            return null
        }

        var json: JSONObject? = null
        try {
            json = JSONObject(msg)
            // optJSONObject gives null when "data" is missing or not an object, so
            // {"callback":"cb"} yields null data.
            json = json.optJSONObject("data")
        } catch (e: Exception) {
            LogUtils.e("get data error,msg : $msg , e : $e", tag ="porteOSNonUI/json")
        }

        return json
    }

    /**
     * Get the callback name from original data.
     */
    private fun getCallback(msg: String?): String? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }

        var callbackStr: String? = null
        try {
            val json = JSONObject(msg)
            // optString gives "" when "callback" is absent, so valid JSON without it yields "",
            // while unparsable text yields null.
            callbackStr = json.optString("callback")
        } catch (e: Exception) {
            LogUtils.e("get callback error,msg : $msg , e : $e", tag ="porteOSNonUI/json")
        }

        return callbackStr
    }
}
