package stubs

import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.ThirdPartySignIn
import java.util.UUID

/**
 * Stand-in for a game's third-party sign-in (the platforms' SDKs are not part of this project): a
 * platform it serves signs in at once and gives a new token; any other answers with an error code.
 */
class StubThirdPartySignIn(private val served: Set<PorteOSWebviewThirdPartyType>) : ThirdPartySignIn {
    override fun requestAccessToken(type: PorteOSWebviewThirdPartyType, onSuccess: (String) -> Unit, onFailure: (String) -> Unit) {
        if (type in served) onSuccess("${type.value}-${UUID.randomUUID()}") else onFailure("sign_in_failed")
    }
}
