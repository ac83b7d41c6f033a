/*
 * Answers with what PorteOSNonUI.init stored, plus the device fields from Build.
 */
package com.landaren.platform.account.oversea.sdk

import android.os.Build

/**
 * What PorteOS was initialised with, and the device it runs on.
 */
object PorteOSInfo {
    /**
     * Before init, these stored values are "".
     */
    fun getLanguageCode(): String = PorteOSNonUI.languageCode
    fun getAppId(): String = PorteOSNonUI.appId
    fun getAppVersion(): String = PorteOSNonUI.appVersion
    fun getGameBiz(): String = PorteOSNonUI.gameBiz
    fun getDeviceID(): String = PorteOSNonUI.deviceId
    fun getDeviceFP(): String = PorteOSNonUI.deviceFP
    fun getDeviceName(): String = Build.DEVICE
    fun getDeviceModel(): String = Build.MODEL
    /**
     * Adds a prefix, so a release of 14 gives "Android 14".
     */
    fun getDeviceOs(): String = "Android ${Build.VERSION.RELEASE}"
    /**
     * Gives "" while no Application is stored.
     */
    fun getPackageName(): String = PorteOSNonUI.app?.packageName.orEmpty()
}
