package com.torvinor.module.passport.platform.os.entities

import android.app.Application
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment

/**
 * What PassportPlatformOSHandler initialises PorteOS with.
 */
data class PorteOSConfigEntity(
    val app: Application,
    val appId: String,
    val environment: PorteOsEnvironment,
    val gameBiz: String,
    val appVersion: String,
    val languageCode: String,
    val googleClientId: String,
    val twitterKey: String,
    val twitterClientId: String,
    val deviceId: String,
    val product: HoYoverseProducts,
    val maxHistoryCount: Int,
    val sdkPassportDomainOS: String,
    val sdkPassportStaticDomainOS: String,
    val webviewTheme: WebviewTheme,
    val enableGeeTest4: Boolean,
    val shouldInitDeviceFP: Boolean = true,
    val autoExchangeToken: Boolean = false
)
