package com.landaren.platform.account.oversea.sdk.webview.js

import android.webkit.WebView
import org.json.JSONObject
import java.io.UnsupportedEncodingException

/**
 *
 * Base Application Bridge
 */

interface BaseBridge : Cloneable {

    /**
     * A shallow copy, made by Object.clone in the implementing class (an interface can't call it).
     * Implementers are Cloneable through this interface, so the exception is not raised for them.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge

    /**
     * invoke publish info
     * @param webView the bridge caller.
     * @param requestData the data for bridge.
     * @param callbackName the javascript callback name.
     */
    @Throws(UnsupportedEncodingException::class)
    fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?)
}
