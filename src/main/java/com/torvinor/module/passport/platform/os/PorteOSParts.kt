package com.torvinor.module.passport.platform.os

import com.landaren.platform.account.oversea.sdk.PorteOSNonUI

// What initPorteOS hands PorteOS for its dialogs, its risk and VN real-name pages and its tracking
// parameters; the passport module adds nothing of its own to them.

internal fun porteOSDialog(): PorteOSNonUI.PorteOSDialog = object : PorteOSNonUI.PorteOSDialog {}

internal fun riskWebViewContainer(): PorteOSNonUI.WebViewContainer = object : PorteOSNonUI.WebViewContainer {}

internal fun vnRealNameWebViewContainer(): PorteOSNonUI.WebViewContainer = object : PorteOSNonUI.WebViewContainer {}

internal fun extraTrackingParamProvider(): PorteOSNonUI.ExtraParamProvider = object : PorteOSNonUI.ExtraParamProvider {}
