/*
 * Answers a page's request for the header values its HTTP calls should carry. The caller must be
 * the same WebView given to the constructor. In that case it builds a JSON object of x-rpc-*
 * values from PorteOSInfo and LifecycleIdHelper and sends it to the page through
 * BaseCallbackBridge.callback with code 0. A call from any other WebView only logs an error, so
 * that page's callback never fires.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.PorteOSInfo
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.webview.js.BaseCallbackBridge
import com.landaren.platform.utilities.LifecycleIdHelper
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 *
 * Get HTTP request headers, Must the webview that invoke this method is the same as the one
 * who set into this instance.
 */
internal class GetHTTPRequestHeadersBridge(private val originalWebView: WebView) : BaseCallbackBridge() {
    @Throws(UnsupportedEncodingException::class)
    override fun invoke(webView: WebView, requestData: JSONObject?, callbackName: String?) {
        // Compares the calling WebView with the constructor's one using ==, which calls equals.
        if (originalWebView == webView) {
            val ret = JSONObject()
            // URLEncoder.encode applies form encoding, so a space becomes "+"; a device name
            // "Pixel 7" is sent as "Pixel+7".
            ret.put("x-rpc-language", URLEncoder.encode(PorteOSInfo.getLanguageCode(), "utf-8"))
            ret.put("x-rpc-app_id", URLEncoder.encode(PorteOSInfo.getAppId(), "utf-8"))
            ret.put("x-rpc-app_version", URLEncoder.encode(PorteOSInfo.getAppVersion(), "utf-8"))
            // The SDK version is a fixed literal, not read from PorteOSInfo.
            ret.put("x-rpc-sdk_version", URLEncoder.encode("2.1.0", "utf-8"))
            ret.put("x-rpc-game_biz", URLEncoder.encode(PorteOSInfo.getGameBiz(), "utf-8"))
            // The client type is a fixed literal put in without encoding.
            ret.put("x-rpc-client_type", "2")
            ret.put("x-rpc-device_id", URLEncoder.encode(PorteOSInfo.getDeviceID(), "utf-8"))
            ret.put("x-rpc-device_fp", URLEncoder.encode(PorteOSInfo.getDeviceFP(), "utf-8"))
            ret.put("x-rpc-device_name", URLEncoder.encode(PorteOSInfo.getDeviceName(), "utf-8"))
            ret.put("x-rpc-device_model", URLEncoder.encode(PorteOSInfo.getDeviceModel(), "utf-8"))
            ret.put("x-rpc-device_os", URLEncoder.encode(PorteOSInfo.getDeviceOs(), "utf-8"))
            ret.put("x-rpc-lifecycle_id", URLEncoder.encode(LifecycleIdHelper.getLoginLifecycleId(), "utf-8"))
            ret.put("x-rpc-package_name", URLEncoder.encode(PorteOSInfo.getPackageName(), "utf-8"))
            // callback posts the script to the WebView, so this log runs before the page receives
            // the values.
            callback(webView, callbackName, 0, "", ret)
            LogUtils.d("GetHTTPRequestHeadersBridge is invoked, request=" +
                    "$requestData, response=$ret callback=$callbackName")
        } else {
            // No callback is sent for a foreign WebView.
            LogUtils.e(
                "GetHTTPRequestHeadersBridge is invoked from different webview, request=" +
                    "$requestData, callback=$callbackName")
        }
    }
}
