package com.landaren.platform.account.oversea.sdk.webview.js.bridge

/**
 * The third-party platforms an account binds, by the value the page uses for each.
 */
enum class PorteOSWebviewThirdPartyType(val value: String) {
    GOOGLE("google"),
    TWITTER("twitter"),
    FACEBOOK("facebook"),
    APPLE("apple")
}
