/*
 * Decides whether the passport account system can be used, and starts the PorteOSNonUI SDK.
 * initPassportPlatformOS must run first. It reads the combo config, then either starts PorteOS at
 * once in default mode or waits on the cached AB login type and then on the fetched one. It stores
 * the outcome in shared flags. isEnable freezes that outcome on its first call after each init,
 * while isEnableInternal and passportAppId read the live flags. initPorteOS builds a
 * PorteOSConfigEntity from ConfigCenter, SDKInfo and the combo config, loads the web helper by
 * reflection, and reports failures instead of throwing.
 */
package com.torvinor.module.passport.platform.os

import android.app.Application
import com.torvinor.module.passport.platform.os.abtest.ABLoginTypeConfigEntity
import com.torvinor.module.passport.platform.os.abtest.ABTestHandler
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler
import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity
import com.torvinor.module.passport.platform.os.entities.PorteOSConfigEntity
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.module.passport.platform.os.utils.PassportOSReporter
import com.torvinor.openapi.ComboApplication
import com.miHoYo.support.utils.ReflectionUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.internal.utils.PorteOSActivityManager
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment

object PassportPlatformOSHandler {

    const val TAG = "PassportPlatformOSHandler"

    /**
     * Set by initWebHelper on each initPorteOS call. If reflection fails, the assignment is
     * skipped and the field keeps its previous value.
     */
    var webHelper: IPassportOSWebHelper? = null
    /**
     * Copied from the combo config on each init that finds a config, and left unchanged when the
     * config is null.
     */
    var hoyolabAuthorizeKey: String? = null

    /**
     * When true, AB results are ignored and enablement depends only on whether PorteOS started.
     */
    private var defaultPassport = false
    private var isPorteOSInitialized = false // porte os初始化成功
    private var isABTestLocked = false  //abtest是否锁定
    private var isABTestOpen = false //abtest设置账号系统开启
    private var isPassportEnable = false  //账户系统是否可使用（sdk+abtest）

    /**
     * Synchronized with initPassportPlatformOS. Example: init clears the lock, the cache says
     * PORTE and PorteOS starts, so the first call locks true. A later fetch that sets isABTestOpen
     * to false does not change this result until the next init.
     */
    @Synchronized
    fun isEnable(): Boolean {
        if (defaultPassport) {
            //保底逻辑，默认开启账号系统
            return isPorteOSInitialized
        }

        // 首次调用时锁定 abtest 结果
        if (!isABTestLocked) {
            // Turns off account-list migration when AB does not select this system, before the
            // result is frozen.
            if (!isABTestOpen) {
                PassportPlatformOSModule.setAccountListMigrationStatus(false)
            }
            // Both flags must hold. For example, AB open with a failed PorteOS init gives false.
            isPassportEnable = isABTestOpen && isPorteOSInitialized
            isABTestLocked = true
            PassportLogUtil.h5LogInfoReport(
                hashMapOf(
                    "msg" to "Lock ABTestLock",
                    "isPassportEnable" to isPassportEnable,
                    "isABTestOpen" to isABTestOpen,
                    "isPorteOSInitialized" to isPorteOSInitialized,
                )
            )
        }

        PassportLogUtil.d("$TAG, $TAG isEnable invoked ${isPassportEnable}}")
        return isPassportEnable
    }

    fun onInitSuccessForPassportPlatformOS() {
        PassportLogUtil.d("$TAG, onGameInitSuccess:${SDKInfo.supportAgeGate}")
        // Forwards SDKInfo.supportAgeGate to PorteOSNonUI without checking any enablement flag.
        PorteOSNonUI.updateAgeGateSwitch(SDKInfo.supportAgeGate)
    }

    @Synchronized
    fun initPassportPlatformOS() {
        PassportLogUtil.d("$TAG, onGameInitStart")
        // Clearing the lock makes the next isEnable call recompute its snapshot. isABTestOpen
        // keeps its prior value unless the non-default branch below overwrites it.
        isABTestLocked = false
        isPorteOSInitialized = false

        val comboPorteOSConfig = ComboConfigHandler.analyzeComboPorteOSConfig()

        // With no config, isPorteOSInitialized stays false, so isEnable and isEnableInternal both
        // return false until a later init succeeds.
        if (comboPorteOSConfig == null) {
            PassportLogUtil.h5LogErrorReport(
                "initPassportPlatformOS failed, comboPorteOSConfig is null",
                "passport/init"
            )
            return
        }

        PassportLogUtil.d("$TAG, analyzeComboPorteOSConfig: $comboPorteOSConfig")

        this.defaultPassport = comboPorteOSConfig.defaultPassport

        this.hoyolabAuthorizeKey = comboPorteOSConfig.hoyolabAuthorizeKey

        // Falls back to a fixed literal when the SDK reports an empty device id, so PorteOS and
        // the AB fetch always receive a non-empty id.
        val deviceId = SDKInfo.deviceId().ifEmpty {
            "825454657684sdfgdfgtdgbfddgdgd546546545616"
        }

        // Default mode starts PorteOS unconditionally. The AB fetch still runs, but without a
        // callback, so its result does not affect enablement here.
        if (defaultPassport) {
            PassportLogUtil.h5LogInfoReport(hashMapOf("msg" to "defaultPassport"))

            isPorteOSInitialized = initPorteOS(deviceId, comboPorteOSConfig)

            ABTestHandler.fetchABTestFromServer(comboPorteOSConfig.abTestConfig, deviceId)
        } else {
            // 先使用缓存的 loginType 结果
            isABTestOpen = ABTestHandler.loginTypeConfig?.loginType == ABLoginTypeConfigEntity.LoginType.PORTE
            PassportLogUtil.d("$TAG, check cached loginType value ${ABTestHandler.loginTypeConfig?.loginType?.value ?: "empty"} isABTestOpen: ${isABTestOpen} isPorteOSInitialized: $isPorteOSInitialized")
            // 请求到 loginType 后 直接初始化porteOS
            if (isABTestOpen && !isPorteOSInitialized) {
                isPorteOSInitialized = initPorteOS(deviceId, comboPorteOSConfig)
                PassportLogUtil.d("$TAG, init PorteOS via cached value, isPorteOSInitialized: $isPorteOSInitialized")
            }

            // The callback recomputes isABTestOpen from the fresh result and starts PorteOS only
            // if the cached path did not. It writes shared flags outside the synchronized methods.
            // Once isEnable has locked, only isEnableInternal and passportAppId see the new
            // values.
            ABTestHandler.fetchABTestFromServer(comboPorteOSConfig.abTestConfig, deviceId, onSuccess = {
                isABTestOpen = ABTestHandler.loginTypeConfig?.loginType == ABLoginTypeConfigEntity.LoginType.PORTE
                PassportLogUtil.d("$TAG, check fetched loginType value ${ABTestHandler.loginTypeConfig?.loginType?.value ?: "empty"} isABTestOpen: ${isABTestOpen} isPorteOSInitialized: $isPorteOSInitialized")
                // 请求到 loginType 后 直接初始化porteOS
                if (isABTestOpen && !isPorteOSInitialized) {
                    isPorteOSInitialized = initPorteOS(deviceId, comboPorteOSConfig)
                    PassportLogUtil.d("$TAG, init PorteOS after AB result, isPorteOSInitialized: $isPorteOSInitialized")
                }
            })
        }
    }

    fun passportAppId(): String? {
        // Gated by the live flags rather than the value locked by isEnable.
        return if (isEnableInternal()) ConfigCenter.currentConfig().passportAppId else null
    }

    fun isEnableInternal(): Boolean {
        // Reads the current flags on every call. For example, default mode with a failed PorteOS
        // init returns false.
        return (defaultPassport || isABTestOpen) && isPorteOSInitialized
    }

    private fun initPorteOS(deviceId: String, comboPorteOSConfig: ComboConfigEntity): Boolean {
        return try {
            PassportLogUtil.h5LogInfoReport(hashMapOf("msg" to "initPorteOS start"))
            // A missing web helper stops init before any PorteOS call, and the result is false.
            if (!initWebHelper()) {
                PassportLogUtil.d("$TAG, the webHelper is null")
                return false
            }
            // A null context also returns false, with no error report.
            val context = ComboApplication.getContext() ?: return false
            val appId = ConfigCenter.currentConfig().passportAppId

            val env = ConfigCenter.currentConfig().passportEnv
            // Maps numeric environment codes to PorteOS environments. Codes 2 and 11 both give
            // PROD. Any other code is reported and also falls back to PROD, so init continues.
            val environment = when (env) {
                2 -> PorteOsEnvironment.PROD
                3 -> PorteOsEnvironment.SANDBOX
                5 -> PorteOsEnvironment.PRE
                12 -> PorteOsEnvironment.PTS
                11 -> PorteOsEnvironment.PROD
                7 -> PorteOsEnvironment.TEST
                else -> {
                    PassportLogUtil.h5LogErrorReport(
                        "initPorteOS error, environment is invalid ${ConfigCenter.currentConfig().passportEnv}",
                        "passport/init"
                    )
                    PassportLogUtil.d("initPorteOS error, environment is invalid ${ConfigCenter.currentConfig().passportEnv}")
                    PorteOsEnvironment.PROD
                }
            }

            // If the context is not an Application, the cast throws, and the catch below reports
            // it and returns false.
            val app = context as Application
            val gameBiz = SDKInfo.gameBiz()
            val languageCode = SDKInfo.getCallerInfo().language
            val product = comboPorteOSConfig.product
            val googleClientId = comboPorteOSConfig.googleClientId
            val twitterKey = comboPorteOSConfig.twitterKey
            val twitterClientId = comboPorteOSConfig.twitterClientId
            // Each configured domain gets a trailing slash appended.
            val sdkPassportDomainOS = ConfigCenter.currentConfig().url("sdkPassportDomainOS") + "/"
            val sdkPassportStaticDomainOS = ConfigCenter.currentConfig().url("sdkPassportStaticDomainOS") + "/"
            val webviewTheme = comboPorteOSConfig.webviewTheme
            val enableGeeTest4 = comboPorteOSConfig.enableGeeTest4

            // appVersion and maxHistoryCount are fixed here. shouldInitDeviceFP and
            // autoExchangeToken are not passed, so they take whatever the entity defines.
            val porteOSConfig = PorteOSConfigEntity(
                app = app,
                appId = appId,
                environment = environment,
                gameBiz = gameBiz,
                appVersion = "1.0",
                languageCode = languageCode,
                googleClientId = googleClientId,
                twitterKey = twitterKey,
                twitterClientId = twitterClientId,
                deviceId = deviceId,
                product = product,
                maxHistoryCount = 50,
                sdkPassportDomainOS = sdkPassportDomainOS,
                sdkPassportStaticDomainOS = sdkPassportStaticDomainOS,
                webviewTheme = webviewTheme,
                enableGeeTest4 = enableGeeTest4
            )
            PassportLogUtil.h5LogInfoReport(hashMapOf("msg" to porteOSConfig.toString()))
            // Arguments are read back from the entity rather than the locals, so PorteOS receives
            // the entity's values, including the ones it supplies itself.
            PorteOSNonUI.init(
                app = porteOSConfig.app,
                appId = porteOSConfig.appId,
                environment = porteOSConfig.environment,
                gameBiz = porteOSConfig.gameBiz,
                appVersion = porteOSConfig.appVersion,
                languageCode = porteOSConfig.languageCode,
                shouldUse103VersionApi = false,
                porteOSDialog = porteOSDialog(),
                riskWebViewContainer = riskWebViewContainer(),
                vnRealNameWebViewContainer = vnRealNameWebViewContainer(),
                extraParamProvider = extraTrackingParamProvider(),
                googleClientId = porteOSConfig.googleClientId,
                twitterKey = porteOSConfig.twitterKey,
                twitterClientId = porteOSConfig.twitterClientId,
                diagnosticReporter = PassportOSReporter,
                maxHistoryCount = porteOSConfig.maxHistoryCount,
                deviceId = porteOSConfig.deviceId,
                shouldInitDeviceFP = porteOSConfig.shouldInitDeviceFP,
                product = porteOSConfig.product,
                sdkPassportDomainOS = porteOSConfig.sdkPassportDomainOS,
                sdkPassportStaticDomainOS = porteOSConfig.sdkPassportStaticDomainOS,
                autoExchangeToken = porteOSConfig.autoExchangeToken,
                enableGeeTest4 = porteOSConfig.enableGeeTest4,
                webviewTheme = porteOSConfig.webviewTheme,
            )

            // Gives PorteOS's activity tracker the combo's current activity only when it has none,
            // leaving an existing one in place.
            if (PorteOSActivityManager.getCurrentActivity() == null) {
                PorteOSActivityManager.setCurrentActivity(ComboApplication.getCurrentActivity())
            }

            return true
        } catch (e: Throwable) {
            PassportLogUtil.h5LogErrorReport(
                "initPorteOS error ${e.message} ${e.stackTraceToString()}",
                "passport/init"
            )
            return false
        }
    }

    private fun initWebHelper(): Boolean {
        try {
            // Creates the helper from its class name by reflection. A missing class or a failed
            // cast to IPassportOSWebHelper lands in the catch.
            webHelper = ReflectionUtils.newInstance(
                "com.porteos.ui.custom.PassportOSWebHelper"
            ) as IPassportOSWebHelper
            return true
        } catch (t: Throwable) {
            t.printStackTrace()
            PassportLogUtil.h5LogErrorReport(
                "initWebHelper error ${t.message} ${t.stackTraceToString()}",
                "passport/init"
            )
            return false
        }
    }
}
