package com.landaren.platform.account.oversea.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import org.json.JSONObject

/**
 *
 * Base callback bridge
 */

internal abstract class BaseCallbackBridge : BaseBridge, Cloneable {

    override fun clone(): BaseBridge {
        return super<Cloneable>.clone() as BaseBridge
    }

    /**
     * callback method to html page whit map data.
     *
     * @param webView the bridge caller.
     * @param callbackName the javascript callback name.
     * @param code status value of operation
     * @param msg return message, such as error message or success message
     * @param dataMap data to be return
     */
    fun callback(webView: WebView, callbackName: String?,
                 code: Int, msg: String?, dataMap: Map<String, Any?>?) {
        callback(webView, callbackName, code, msg, checkData(dataMap))
    }


    /**
     * callback method to html pages whit json data.
     *
     * @param webView the bridge caller.
     * @param callbackName the javascript callback name.
     * @param code status value of operation
     * @param msg return message, such as error message or success message
     * @param dataJson data to be return
     */
    fun callback(webView: WebView, callbackName: String?,
                 code: Int, msg: String?, dataJson: JSONObject?) {
        // Reply shape sent to the page: {"retcode": code, "message": msg or "", "data": dataJson}.
        val retMsg = JSONObject()
        retMsg.put("retcode", code)
        retMsg.put("message", if (msg.isNullOrEmpty()) "" else msg)
        // JSONObject.put with a null value removes the key, so a null dataJson leaves "data" out
        // of the reply.
        retMsg.put("data", dataJson)

        // postMessage arrives on a JavaScript bridge thread, and evaluateJavascript must run on
        // the WebView's UI thread, hence the post.
        webView.post {
            val scriptBuilder = StringBuilder()
            // Walks the dotted name from window, e.g. "a.b.c" calls window.a.b.c with this =
            // window.a.b. It stops silently if any step is missing or the last one is not a
            // function.
            scriptBuilder.append("(function(n,d){var p=null,f=window,k=String(n).split('.');")
                .append("for(var i=0;i<k.length;i++){if(f==null)return;p=f;f=f[k[i]];}")
                .append("if(typeof f==='function')f.call(p,d);})(")
                .append(JSONObject.quote(callbackName ?: ""))
                .append(",").append(retMsg).append(")")
            val finalScript = scriptBuilder.toString()
            LogUtils.d("callback script：$finalScript")
            webView.evaluateJavascript(finalScript, null)
        }
    }

    /**
     * Null values become "" because a null put would drop the key. A null map gives an empty
     * object.
     */
    fun checkData(data: Map<String, Any?>?): JSONObject {
        val ret = JSONObject()
        data?.keys?.let { keySet ->
            for (key in keySet) {
                if (data[key] == null) {
                    ret.put(key, "")
                } else {
                    ret.put(key, data[key])
                }
            }
        }

        return ret
    }
}
