/*
 * Readies a game's WebView for the user center and loads it. It turns JavaScript on, exposes
 * JsBridge under PorteOSBridge, registers the header and third-party token bridges in JsFactory,
 * then loads the page URL built from isGuest and bindPlats.
 */
package com.porteos.ui.custom

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.webview.UserCenterUrl
import com.landaren.platform.account.oversea.sdk.webview.js.JsBridge
import com.landaren.platform.account.oversea.sdk.webview.js.JsFactory
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.GetHTTPRequestHeadersBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.GetThirdTokenBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.ThirdPartySignIn
import com.torvinor.module.passport.platform.os.IPassportOSWebHelper

/**
 * Opens the passport's pages with the page's JavaScript bridge. PassportPlatformOSHandler loads it
 * by name.
 */
class PassportOSWebHelper : IPassportOSWebHelper {
    companion object {
        /** The name the page calls the bridge by: window.PorteOSBridge.postMessage(msg). */
        const val JS_INTERFACE_NAME = "PorteOSBridge"
    }

    override fun openUserCenter(
        webView: WebView,
        isGuest: Boolean,
        bindPlats: List<PorteOSWebviewThirdPartyType>,
        signIn: ThirdPartySignIn
    ) {
        webView.settings.javaScriptEnabled = true
        // Android exposes an added interface only from the next page load, so this must come
        // before loadUrl.
        webView.addJavascriptInterface(JsBridge(webView), JS_INTERFACE_NAME)
        JsFactory.register(GetHTTPRequestHeadersBridge(webView))
        // JsFactory keys bridges by class name, so each call replaces the bridges of an earlier
        // WebView and signIn.
        JsFactory.register(GetThirdTokenBridge(signIn))
        webView.loadUrl(UserCenterUrl(isGuest, bindPlats).url())
    }
}
