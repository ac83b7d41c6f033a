package com.landaren.platform.account.oversea.sdk

import android.app.Application
import android.os.Build
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment

/**
 * The account system without UI of its own: init keeps what the SDK hands it, and PorteOSInfo and
 * the user-center page answer from that.
 */
object PorteOSNonUI {
    /** The parts that init is handed from the game's side; PorteOS calls none of them here. */
    interface PorteOSDialog
    interface WebViewContainer
    interface ExtraParamProvider
    interface DiagnosticReporter

    internal var app: Application? = null
        private set
    internal var appId = ""
        private set
    internal var environment = PorteOsEnvironment.PROD
        private set
    internal var gameBiz = ""
        private set
    internal var appVersion = ""
        private set
    internal var languageCode = ""
        private set
    internal var deviceId = ""
        private set
    /** The device's fingerprint, taken at init when shouldInitDeviceFP is set, else "". */
    internal var deviceFP = ""
        private set
    internal var sdkPassportStaticDomainOS = ""
        private set
    internal var ageGateSwitch = false
        private set

    fun init(
        app: Application,
        appId: String,
        environment: PorteOsEnvironment,
        gameBiz: String,
        appVersion: String,
        languageCode: String,
        shouldUse103VersionApi: Boolean,
        porteOSDialog: PorteOSDialog,
        riskWebViewContainer: WebViewContainer,
        vnRealNameWebViewContainer: WebViewContainer,
        extraParamProvider: ExtraParamProvider,
        googleClientId: String,
        twitterKey: String,
        twitterClientId: String,
        diagnosticReporter: DiagnosticReporter,
        maxHistoryCount: Int,
        deviceId: String,
        shouldInitDeviceFP: Boolean,
        product: HoYoverseProducts,
        sdkPassportDomainOS: String,
        sdkPassportStaticDomainOS: String,
        autoExchangeToken: Boolean,
        enableGeeTest4: Boolean,
        webviewTheme: WebviewTheme,
    ) {
        this.app = app
        this.appId = appId
        this.environment = environment
        this.gameBiz = gameBiz
        this.appVersion = appVersion
        this.languageCode = languageCode
        this.deviceId = deviceId
        this.deviceFP = if (shouldInitDeviceFP) Build.FINGERPRINT else ""
        this.sdkPassportStaticDomainOS = sdkPassportStaticDomainOS
    }

    fun updateAgeGateSwitch(enable: Boolean) {
        ageGateSwitch = enable
    }
}
