/*
 * LoginPlatformWeb serves non-PROD pages from a folder named by the lowercase name.
 */
package com.landaren.platform.account.oversea.sdk.manager

enum class PorteOsEnvironment {
    PROD, SANDBOX, PRE, PTS, TEST
}
