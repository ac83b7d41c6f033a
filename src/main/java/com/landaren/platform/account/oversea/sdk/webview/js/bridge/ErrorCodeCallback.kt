/*
 * Reports an error code string to the page callback through the bridge, wrapped as data under
 * "errorCode".
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import org.json.JSONObject

internal class ErrorCodeCallback(
    private val bridge: GetThirdTokenBridge,
    private val webView: WebView,
    private val callbackName: String?
) : Function1<String, Unit> {
    override fun invoke(errorCode: String) {
        val json = JSONObject()
        json.put("errorCode", errorCode)
        // The code argument is 0 here too, so the error shows up only in the data field.
        bridge.callback(
            webView = webView,
            callbackName = callbackName,
            code = 0,
            msg = "",
            dataJson = json,
        )
    }
}
