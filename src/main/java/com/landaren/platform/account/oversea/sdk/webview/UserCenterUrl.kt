/*
 * Builds the address of the user center web page from the guest flag and bound platforms,
 * combining inherited host(), uePath() and getParams() with a fixed page path.
 */
package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType

/**
 *
 * User Center Url
 */

internal class UserCenterUrl(
    private val isGuest: Boolean,
    private val bindPlats: List<PorteOSWebviewThirdPartyType>
) : LoginPlatformWeb() {

    override fun url(): String {
        // is_guest is "1" or "0"; bind_plat joins each platform's value with commas, so two
        // platforms give "a,b" and an empty list gives "".
        val params = hashMapOf<String, String>(
            "is_guest" to if (isGuest) "1" else "0",
            "bind_plat" to bindPlats.joinToString(",") { it.value }
        )

        // The part after "#" selects the game-user-center route inside the page.
        return "${host()}/" + uePath() + "login-platform/mobile.html?" + getParams(params) + "#/game-user-center"
    }
}
