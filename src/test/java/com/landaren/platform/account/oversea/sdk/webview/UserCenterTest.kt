/*
 * Drives the user-center WebView from both ends. Setup initializes the passport handler and waits
 * for its init requests. It then attaches a WebView to a Robolectric activity and opens the user
 * center on it with a sign-in callback that serves only Google. Each test then either inspects the
 * loaded URL and WebView settings, or sends JSON messages through the page's JavaScript interface
 * with post. The order in setup matters because webHelper is read with !! only after init has run
 * and its requests have answered.
 */
package com.landaren.platform.account.oversea.sdk.webview

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.landaren.platform.account.oversea.sdk.PorteOSInfo
import com.landaren.platform.account.oversea.sdk.webview.js.JsBridge
import com.landaren.platform.account.oversea.sdk.webview.js.JsFactory
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.GetThirdTokenBridge
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.ThirdPartySignIn
import com.porteos.ui.custom.PassportOSWebHelper
import com.torvinor.module.passport.platform.os.PassportPlatformOSHandler
import com.torvinor.module.passport.platform.os.awaitInitRequests
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens the user center through the web helper that initPassportPlatformOS loads, and talks to it as the page would. */
@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private lateinit var webView: WebView
    /**
     * Google gets a fixed token and every other type gets "not_signed_in", so the token test can
     * tell the success path from the failure path by type alone.
     */
    private val signIn = ThirdPartySignIn { type, onSuccess, onFailure ->
        if (type == PorteOSWebviewThirdPartyType.GOOGLE) onSuccess("google-token") else onFailure("not_signed_in")
    }

    @Before
    fun openUserCenter() {
        PassportPlatformOSHandler.initPassportPlatformOS()
        awaitInitRequests()
        // The game shows the WebView in its activity; a WebView that is not attached runs no posted reply.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        webView = WebView(activity).also { activity.setContentView(it) }
        // userCenterLoadsWithTheBridge expects these arguments to reach the loaded URL as
        // is_guest=1 and the URL-encoded list google,twitter.
        PassportPlatformOSHandler.webHelper!!.openUserCenter(
            webView, true, listOf(PorteOSWebviewThirdPartyType.GOOGLE, PorteOSWebviewThirdPartyType.TWITTER), signIn
        )
    }

    /** Posts the message on the page's bridge of the WebView, and returns the data of the reply to the callback, if any. */
    private fun post(msg: String, target: WebView = webView, callback: String = "cb"): JSONObject? {
        // If no interface is registered under the helper's name, a fresh JsBridge on that WebView
        // is used, so a WebView the user center never opened can still receive messages.
        val bridge = shadowOf(target).getJavascriptInterface(PassportOSWebHelper.JS_INTERFACE_NAME) as JsBridge? ?: JsBridge(target)
        // The shadow keeps the last script across calls, so comparing identity (===) with the
        // earlier one tells "no reply" apart from a new reply whose text happens to be identical.
        val before = shadowOf(target).lastEvaluatedJavascript
        bridge.postMessage(msg)
        // Replies are posted to the main looper, so idling it runs them before the script is read.
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(target).lastEvaluatedJavascript
        if (script == null || script === before) return null
        assertTrue(script, script.contains(JSONObject.quote(callback)))
        // For callback "cb" and script f("cb",{...}), the match starts at ( and skipping
        // callback.length + 4 = 6 characters lands just past the comma; dropping the last
        // character removes the closing parenthesis, leaving the JSON.
        return JSONObject(script.substring(script.indexOf("(\"$callback\",") + callback.length + 4, script.length - 1))
    }

    @Test
    fun userCenterLoadsWithTheBridge() {
        // The checks pin the page, the query built from openUserCenter's arguments and the
        // fragment that routes to the user center, and then confirm that JavaScript was turned on.
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("http://127.0.0.1:18090/static/sandbox/login-platform/mobile.html?"))
        assertTrue(url, url.contains("is_guest=1") && url.contains("bind_plat=google%2Ctwitter"))
        assertTrue(url, url.endsWith("#/game-user-center"))
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun headersMessageGetsTheInitValues() {
        // A non-default callback name checks that the reply goes to whatever callback the message
        // names.
        val reply = post("""{"method":"GetHTTPRequestHeadersBridge","callback":"page.onHeaders","data":{}}""", callback = "page.onHeaders")!!
        assertEquals(0, reply.getInt("retcode"))
        val headers = reply.getJSONObject("data")
        assertEquals("6", headers.getString("x-rpc-app_id"))
        assertEquals("combo_global", headers.getString("x-rpc-game_biz"))
        // The device id is compared with what PorteOSInfo reports rather than with a literal.
        assertEquals(PorteOSInfo.getDeviceID(), headers.getString("x-rpc-device_id"))
        assertEquals("com.landaren.combo", headers.getString("x-rpc-package_name"))
        // The same method, without a data object, is sent to a second attached WebView that
        // openUserCenter never saw; post falls back to a fresh JsBridge there, and no reply may
        // come back.
        assertNull(post("""{"method":"GetHTTPRequestHeadersBridge","callback":"cb"}""", target = WebView(webView.context).also { (webView.parent as ViewGroup).addView(it) }))
    }

    @Test
    fun tokenMessageGetsTheSignInsTokenOrAnErrorCode() {
        // Builds a GetThirdTokenBridge message for the type and returns the reply's data object;
        // the !! fails the test if no reply came at all.
        fun token(type: String) = post("""{"method":"GetThirdTokenBridge","callback":"cb","data":{"type":"$type"}}""")!!.getJSONObject("data")
        assertEquals("google-token", token("google").getString("accessToken"))
        assertEquals("not_signed_in", token("twitter").getString("errorCode"))
        // An unknown type yields the bridge's UNKNOWN_TYPE code, not the sign-in callback's own
        // failure code.
        assertEquals(GetThirdTokenBridge.UNKNOWN_TYPE, token("myspace").getString("errorCode"))
    }

    @Test
    fun malformedOrUnknownMessagesInvokeNothing() {
        // The cases are text that is not JSON, an unregistered method, a message without a method,
        // and the empty string.
        for (msg in listOf("not json", """{"method":"NoSuchBridge","callback":"cb"}""", """{"callback":"cb"}""", "")) {
            // JsFactory.create must return null for each case, and the bridge must then evaluate
            // no script.
            assertNull(msg, JsFactory.create(msg))
            assertNull(msg, post(msg))
        }
    }
}
