package com.torvinor.module.passport.platform.os.utils

import com.landaren.platform.account.oversea.sdk.PorteOSNonUI

/**
 * The passport module as PorteOS's diagnostic reporter.
 */
object PassportOSReporter : PorteOSNonUI.DiagnosticReporter
