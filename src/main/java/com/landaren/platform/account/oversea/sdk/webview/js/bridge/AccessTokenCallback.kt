/*
 * Receives an access token string and reports it to the page callback through the bridge's
 * callback, with code 0 and an empty message.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import org.json.JSONObject

internal class AccessTokenCallback(
    private val bridge: GetThirdTokenBridge,
    private val webView: WebView,
    private val callbackName: String?
) : Function1<String, Unit> {
    override fun invoke(accessToken: String) {
        val json = JSONObject()
        json.put("accessToken", accessToken)
        // The token goes in the data object under the key "accessToken".
        bridge.callback(
            webView = webView,
            callbackName = callbackName,
            code = 0,
            msg = "",
            dataJson = json,
        )
    }
}
