package com.torvinor.module.passport.platform.os

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.ThirdPartySignIn

/**
 * The passport's web pages, shown in a WebView that the game gives.
 */
interface IPassportOSWebHelper {
    /** Opens the user center; signIn answers the page's requests for a platform's access token. */
    fun openUserCenter(webView: WebView, isGuest: Boolean, bindPlats: List<PorteOSWebviewThirdPartyType>, signIn: ThirdPartySignIn)
}
