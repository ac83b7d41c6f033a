package com.landaren.combo.info

import android.provider.Settings
import com.landaren.combo.config.ConfigCenter
import com.torvinor.openapi.ComboApplication
import java.util.Locale

/**
 * What the SDK knows of itself, the device and the game that calls it.
 */
object SDKInfo {
    class CallerInfo(val language: String)

    val supportAgeGate: Boolean
        get() = ConfigCenter.setting("combo_support_age_gate").toBoolean()

    /** The device's Android id, or "" where the device has none. */
    fun deviceId(): String =
        Settings.Secure.getString(ComboApplication.getContext()!!.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    fun gameBiz(): String = ConfigCenter.currentConfig().gameBiz

    fun getCallerInfo(): CallerInfo = CallerInfo(Locale.getDefault().toLanguageTag())
}
