package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.landaren.combo.config.ConfigCenter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The SDK's HTTP client. A request posts its params as JSON to a URL that ConfigCenter serves,
 * off the caller's thread; the server answers {"retcode": 0, "message": ..., "data": ...}, and
 * the callback gets the data, or the failure, on the main thread.
 */
class ComboNetClient private constructor() {
    companion object {
        private val client = ComboNetClient()

        @JvmStatic
        fun default(): ComboNetClient = client
    }

    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()

    class RequestConfig {
        var params: Map<String, Any> = emptyMap()
    }

    inner class Request(private val url: String) {
        private val config = RequestConfig()

        fun withRequestConfig(block: RequestConfig.() -> Unit): Request = apply { config.block() }

        fun <T> enqueue(callback: ComboResponseCallback<T>) {
            executor.execute {
                try {
                    val response: T? = gson.fromJson(post(), callback.responseType)
                    mainHandler.post { callback.onSuccess(response) }
                } catch (e: RequestException) {
                    mainHandler.post { callback.onFailure(e.code, e) }
                } catch (e: Exception) {
                    mainHandler.post { callback.onFailure(-1, e) }
                }
            }
        }

        /** The answer's data; a failed HTTP status or a retcode other than 0 is thrown. */
        private fun post(): JsonElement? {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(gson.toJson(config.params).toByteArray()) }
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw RequestException(connection.responseCode, "HTTP ${connection.responseCode}")
                }
                val answer = JsonParser.parseString(connection.inputStream.bufferedReader().use { it.readText() }).asJsonObject
                val retcode = answer.get("retcode").asInt
                if (retcode != 0) {
                    throw RequestException(retcode, answer.get("message")?.asString)
                }
                return answer.get("data")
            } finally {
                connection.disconnect()
            }
        }
    }

    class RequestException(val code: Int, message: String?) : IOException(message)

    /** A request to the URL that ConfigCenter serves under the id. */
    fun requestWithUrlId(id: String): Request = Request(ConfigCenter.currentConfig().url(id))
}
