package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * The game's third-party sign-in: gives the platform's access token to onSuccess, or an error
 * code to onFailure.
 */
fun interface ThirdPartySignIn {
    fun requestAccessToken(type: PorteOSWebviewThirdPartyType, onSuccess: (String) -> Unit, onFailure: (String) -> Unit)
}

/**
 * Gets the page an access token of the platform named by "type" in the request data.
 */
internal class GetThirdTokenBridge(private val signIn: ThirdPartySignIn) : BaseCallbackBridge() {
    companion object {
        const val UNKNOWN_TYPE = "unknown_type"
    }

    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        val value = requestData?.optString("type")
        val type = PorteOSWebviewThirdPartyType.entries.find { it.value == value }
        if (type == null) {
            LogUtils.e("GetThirdTokenBridge is invoked with unknown type $value")
            ErrorCodeCallback(this, webView, callbackName).invoke(UNKNOWN_TYPE)
            return
        }
        signIn.requestAccessToken(
            type,
            AccessTokenCallback(this, webView, callbackName),
            ErrorCodeCallback(this, webView, callbackName)
        )
    }
}
