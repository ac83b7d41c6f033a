/*
 * Checks when the passport handler turns the platform system on. SettingsTestApp swaps string
 * resources, and ABTestHandler's cached login type seeds the A/B answer. Each test starts from
 * cleared overrides and no cached config, calls initPassportPlatformOS, and mostly waits with
 * awaitInitRequests for the A/B fetch. It then checks isEnable, isEnableInternal and the values
 * pushed into PorteOSInfo and PorteOSNonUI. The two flags differ in timing: the internal flag
 * follows the fetched answer, while isEnable picked up the saved answer only on the next init.
 */
package com.torvinor.module.passport.platform.os

import com.landaren.platform.account.oversea.sdk.PorteOSInfo
import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment
import com.torvinor.module.passport.platform.os.abtest.ABLoginTypeConfigEntity
import com.torvinor.module.passport.platform.os.abtest.ABLoginTypeConfigEntity.LoginType
import com.torvinor.module.passport.platform.os.abtest.ABTestHandler
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class PassportPlatformOSHandlerTest {
    /**
     * Reads the config JSON as shipped, once per test instance. overrideConfig edits copies of it
     * by plain text replacement, so its search strings must match the shipped spacing exactly.
     */
    private val shippedConfig by lazy {
        val context = ComboApplication.getContext()!!
        context.getString(context.resources.getIdentifier("combo_porte_os_config_json", "string", context.packageName))
    }

    @Before
    fun reset() {
        // Both the overrides map and ABTestHandler's config are static, so they must be reset or
        // one test's settings leak into the next.
        SettingsTestApp.overrides.clear()
        ABTestHandler.loginTypeConfig = null
    }

    private fun overrideConfig(vararg replacements: Pair<String, String>) {
        SettingsTestApp.overrides["combo_porte_os_config_json"] =
            replacements.fold(shippedConfig) { json, (from, to) -> json.replace(from, to) }
    }

    @Test
    fun initTurnsTheSystemOnWhenTheABTestAnswersPorte() {
        PassportPlatformOSHandler.initPassportPlatformOS()
        // With no cached login type, the internal flag stays false until the A/B fetch started by
        // init answers.
        assertFalse(PassportPlatformOSHandler.isEnableInternal())
        awaitInitRequests()

        assertTrue(PassportPlatformOSHandler.isEnable())
        assertTrue(PassportPlatformOSHandler.isEnableInternal())
        assertEquals("6", PassportPlatformOSHandler.passportAppId())
        assertEquals("6", PorteOSInfo.getAppId())
        assertEquals("combo_global", PorteOSInfo.getGameBiz())
        // With no env override the environment is SANDBOX; anUnknownPassportEnvFallsBackToProd
        // covers the override case.
        assertEquals(PorteOsEnvironment.SANDBOX, PorteOSNonUI.environment)
        assertEquals("combo-authorize-key", PassportPlatformOSHandler.hoyolabAuthorizeKey)
        assertTrue(PassportPlatformOSHandler.webHelper is com.porteos.ui.custom.PassportOSWebHelper)

        // ageGateSwitch is checked only after this test calls onInitSuccessForPassportPlatformOS
        // itself.
        PassportPlatformOSHandler.onInitSuccessForPassportPlatformOS()
        assertTrue(PorteOSNonUI.ageGateSwitch)
    }

    @Test
    fun isEnableKeepsItsFirstAnswerUntilTheNextInit() {
        PassportPlatformOSHandler.initPassportPlatformOS()
        // With nothing cached, isEnable is false through the first init, and account-list
        // migration is off as well.
        assertFalse(PassportPlatformOSHandler.isEnable())
        assertFalse(PassportPlatformOSModule.isAccountListMigrationEnabled)
        awaitInitRequests()
        assertTrue(PassportPlatformOSHandler.isEnableInternal())
        // The fetch has answered PORTE, yet isEnable keeps its false from init; only the re-init
        // below returns true.
        assertFalse(PassportPlatformOSHandler.isEnable())

        PassportPlatformOSHandler.initPassportPlatformOS()
        assertTrue(PassportPlatformOSHandler.isEnable())
        // Waits for the second init's requests so that no open lock is left for later tests.
        awaitInitRequests()
    }

    @Test
    fun defaultPassportTurnsTheSystemOnWhateverTheABTestSays() {
        // With scene 1004 the fetch answers COMBO. The system is on both before and after the
        // fetch, so default_passport overrides the A/B result.
        overrideConfig("\"default_passport\": false" to "\"default_passport\": true", "\"scene_id\": \"1001\"" to "\"scene_id\": \"1004\"")
        ABTestHandler.loginTypeConfig = ABLoginTypeConfigEntity("1001", LoginType.COMBO)
        PassportPlatformOSHandler.initPassportPlatformOS()
        assertTrue(PassportPlatformOSHandler.isEnable())
        awaitInitRequests()
        assertEquals(LoginType.COMBO, ABTestHandler.loginTypeConfig?.loginType)
        assertTrue(PassportPlatformOSHandler.isEnableInternal())
    }

    @Test
    fun aCachedPorteLoginTypeTurnsTheSystemOnBeforeTheFetchAnswers() {
        // The cached PORTE answer enables the system during init, before any request; moving to
        // scene 1004 makes the fetch answer COMBO afterwards.
        ABTestHandler.loginTypeConfig = ABLoginTypeConfigEntity("1001", LoginType.PORTE)
        overrideConfig("\"scene_id\": \"1001\"" to "\"scene_id\": \"1004\"")
        PassportPlatformOSHandler.initPassportPlatformOS()
        assertTrue(PassportPlatformOSHandler.isEnable())
        assertEquals("6", PassportPlatformOSHandler.passportAppId())
        awaitInitRequests()
        assertEquals(LoginType.COMBO, ABTestHandler.loginTypeConfig?.loginType)
        // The fetched COMBO turns the internal flag off and clears the passport app id.
        assertFalse(PassportPlatformOSHandler.isEnableInternal())
        assertNull(PassportPlatformOSHandler.passportAppId())
    }

    @Test
    fun aConfigWithoutTheEnvOrTheABTestKeysLeavesTheSystemOff() {
        // There are two broken setups: combo_env set to prod, and a config whose app_key entry is
        // renamed. Even with a cached PORTE answer, each must leave everything off.
        for ((name, value) in listOf("combo_env" to "prod", "combo_porte_os_config_json" to shippedConfig.replace("\"app_key\"", "\"no_key\""))) {
            // Clearing between iterations keeps the second case from also carrying the first
            // case's override.
            SettingsTestApp.overrides.clear()
            SettingsTestApp.overrides[name] = value
            ABTestHandler.loginTypeConfig = ABLoginTypeConfigEntity("1001", LoginType.PORTE)
            PassportPlatformOSHandler.initPassportPlatformOS()
            assertFalse(name, PassportPlatformOSHandler.isEnable())
            assertFalse(name, PassportPlatformOSHandler.isEnableInternal())
            assertNull(name, PassportPlatformOSHandler.passportAppId())
        }
    }

    @Test
    fun anUnknownPassportEnvFallsBackToProd() {
        // "99" is not a known passport env value, and init still enables the system, falling back
        // to PROD.
        SettingsTestApp.overrides["combo_passport_env"] = "99"
        ABTestHandler.loginTypeConfig = ABLoginTypeConfigEntity("1001", LoginType.PORTE)
        PassportPlatformOSHandler.initPassportPlatformOS()
        assertTrue(PassportPlatformOSHandler.isEnableInternal())
        assertEquals(PorteOsEnvironment.PROD, PorteOSNonUI.environment)
        // Waits out the fetch that init started.
        awaitInitRequests()
    }
}
