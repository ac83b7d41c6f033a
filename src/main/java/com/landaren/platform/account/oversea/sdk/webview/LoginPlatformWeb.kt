package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment
import java.net.URLEncoder

/**
 * A page of the login platform, on the static domain PorteOS was initialised with.
 */
internal abstract class LoginPlatformWeb {

    abstract fun url(): String

    /** The static domain, without its trailing slash. */
    fun host(): String = PorteOSNonUI.sdkPassportStaticDomainOS.trimEnd('/')

    /** The folder of the environment's pages, ending with a slash; PROD's pages are at the root. */
    fun uePath(): String = PorteOSNonUI.environment.let {
        if (it == PorteOsEnvironment.PROD) "" else it.name.lowercase() + "/"
    }

    /** The query string, each name and value URL-encoded. */
    fun getParams(params: Map<String, String>): String = params.entries.joinToString("&") {
        URLEncoder.encode(it.key, "utf-8") + "=" + URLEncoder.encode(it.value, "utf-8")
    }
}
