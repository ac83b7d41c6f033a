/*
 * Runs the SDK's passport and upload parts end to end under Robolectric, printing each result
 * instead of asserting. It starts passport init and idles the main looper until no init request is
 * open. It then opens the user center in a WebView, posts three messages to its JavaScript bridge
 * as the page would, and makes four uploads.
 */
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.upload.ByteWrapper
import com.landaren.combo.upload.UploaderInvoke
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.porteos.ui.custom.PassportOSWebHelper
import com.torvinor.module.passport.platform.os.PassportPlatformOSHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubThirdPartySignIn
import java.io.File
import kotlin.random.Random

/**
 * A game's part, with Robolectric as the Android host and the stand-ins that stubs/with-stubs.sh
 * starts: see the README for the command.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    @Test
    fun run() {
        PassportPlatformOSHandler.initPassportPlatformOS()
        // ComboNetClient posts its answers to the main looper, which Robolectric runs only when
        // idled, so the loop idles it and sleeps 20 ms for the worker threads until each startLock
        // has had its countDownLock.
        while (ComboInitResponseCallback.lockCount > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("isEnable() = ${PassportPlatformOSHandler.isEnable()}, passportAppId() = ${PassportPlatformOSHandler.passportAppId()}")
        PassportPlatformOSHandler.onInitSuccessForPassportPlatformOS()

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set as the content so the WebView sits in the activity's window.
        val webView = WebView(activity).also { activity.setContentView(it) }
        val signIn = StubThirdPartySignIn(setOf(PorteOSWebviewThirdPartyType.GOOGLE))
        PassportPlatformOSHandler.webHelper!!.openUserCenter(webView, false, listOf(PorteOSWebviewThirdPartyType.GOOGLE), signIn)
        println("user center: ${shadowOf(webView).lastLoadedUrl}")
        // The page calls window.PorteOSBridge.postMessage(msg); the WebView does so by reflection.
        val bridge = shadowOf(webView).getJavascriptInterface(PassportOSWebHelper.JS_INTERFACE_NAME)
        // The enum knows the twitter type, so that message reaches signIn even though signIn was
        // given only GOOGLE.
        for (msg in listOf(
            """{"method":"GetHTTPRequestHeadersBridge","callback":"game.onHeaders","data":{}}""",
            """{"method":"GetThirdTokenBridge","callback":"onToken","data":{"type":"google"}}""",
            """{"method":"GetThirdTokenBridge","callback":"onToken","data":{"type":"twitter"}}""",
        )) {
            bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, msg)
            shadowOf(Looper.getMainLooper()).idle()
            // Prints the text after the script's last "})(": for "...})(1)" that is "1)", and with
            // no such marker it prints the whole script.
            println("page posts $msg\n  and runs ${shadowOf(webView).lastEvaluatedJavascript.substringAfterLast("})(")}")
        }

        UploaderInvoke.initUploader("combo-key-id", "combo-secret", "session-token", "combo-local-1", "combo-bucket", 3)
        val file = File.createTempFile("save", ".bin").apply { writeBytes(Random.nextBytes(1024)) }
        // 13 * 1024 * 1024 = 13,631,488 bytes.
        val largeFile = File.createTempFile("replay", ".bin").apply { writeBytes(Random.nextBytes(13 * 1024 * 1024)) }
        println("upload file: ${UploaderInvoke.uploadFile(1, file.path, "saves/save.bin")}")
        println("upload 13 MiB file: ${UploaderInvoke.uploadFile(2, largeFile.path, "replays/replay.bin")}")
        println("upload buffer: ${UploaderInvoke.uploadBuffer(3, ByteWrapper("screenshot".toByteArray()), "shots/shot.txt")}")
        // A missing path gives a result with success false, not an exception.
        println("upload missing file: ${UploaderInvoke.uploadFile(4, "/no/such/file", "missing")}")
    }
}
