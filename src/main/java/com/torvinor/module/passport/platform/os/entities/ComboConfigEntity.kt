package com.torvinor.module.passport.platform.os.entities

import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme

/**
 * The combo config of the current env, as ComboConfigHandler reads it.
 */
data class ComboConfigEntity(
    val product: HoYoverseProducts,
    val twitterKey: String,
    val twitterClientId: String,
    val googleClientId: String,
    val webviewTheme: WebviewTheme,
    val defaultPassport: Boolean,
    val hoyolabAuthorizeKey: String,
    val enableGeeTest4: Boolean,
    val abTestConfig: ComboABTestConfigEntity
)
