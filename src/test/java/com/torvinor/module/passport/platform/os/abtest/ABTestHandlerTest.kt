/*
 * Exercises ABTestHandler.fetchABTestFromServer against the A/B server. fetch sends one request
 * with a given key and scene ids, waits for the init lock to drop, and reports whether onSuccess
 * ran. After each fetch the test clears the three configs, so the asserts check what was saved as
 * well as what was set. Scenes the request does not name keep their earlier value, and a refused
 * request saves nothing.
 */
package com.torvinor.module.passport.platform.os.abtest

import com.landaren.combo.common.ComboInitResponseCallback
import com.torvinor.module.passport.platform.os.abtest.ABGoogleCredentialConfigEntity.GoogleLoginType
import com.torvinor.module.passport.platform.os.abtest.ABLoginTypeConfigEntity.LoginType
import com.torvinor.module.passport.platform.os.abtest.ABTwitterLoginTypeConfigEntity.TwitterLoginType
import com.torvinor.module.passport.platform.os.awaitInitRequests
import com.torvinor.module.passport.platform.os.entities.ComboABTestConfigEntity
import com.torvinor.module.passport.platform.os.entities.ComboABTestSceneIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fetches from the A/B test stand-in (stubs/with-stubs.sh starts it). */
@RunWith(RobolectricTestRunner::class)
class ABTestHandlerTest {
    /**
     * The ids go in the order login type, Twitter, Google; "1001" is the scene the login-type
     * config reports after a full fetch.
     */
    private val allScenes = ComboABTestSceneIds("1001", "1002", "1003")

    /** Drops the cached results, as a new process starts: the getters then read them back from the device. */
    @Before
    fun reset() {
        ABTestHandler.loginTypeConfig = null
        ABTestHandler.twitterLoginTypeConfig = null
        ABTestHandler.googleLoginTypeConfig = null
    }

    private fun fetch(appKey: String, sceneIds: ComboABTestSceneIds): Boolean {
        var succeeded = false
        // The lambda is the onSuccess callback, so succeeded stays false if it never runs.
        ABTestHandler.fetchABTestFromServer(ComboABTestConfigEntity("combo-ab-app", appKey, sceneIds), "device-1") { succeeded = true }
        // awaitInitRequests fails the test if the request's lock is never released, so a hung
        // fetch shows as a failure rather than as false.
        awaitInitRequests()
        return succeeded
    }

    @Test
    fun fetchSetsSavesAndReloadsEachScenesConfig() {
        assertEquals(true, fetch("combo-ab-key", allScenes))
        // Clearing the in-memory configs makes the reads below depend on what the fetch saved.
        reset()
        assertEquals(LoginType.PORTE, ABTestHandler.loginTypeConfig?.loginType)
        assertEquals("1001", ABTestHandler.loginTypeConfig?.sceneId)
        assertEquals(TwitterLoginType.OAUTH2, ABTestHandler.twitterLoginTypeConfig?.twitterLoginType)
        assertEquals(GoogleLoginType.CREDENTIAL, ABTestHandler.googleLoginTypeConfig?.googleLoginType)
    }

    @Test
    fun aSceneTheConfigDoesNotNameChangesNothing() {
        ABTestHandler.twitterLoginTypeConfig = ABTwitterLoginTypeConfigEntity("1002", TwitterLoginType.OAUTH1)
        // Only the login-type scene is named, as 1004, and the other ids are empty.
        assertEquals(true, fetch("combo-ab-key", ComboABTestSceneIds("1004", "", "")))
        reset()
        // Login type becomes COMBO, Twitter keeps the OAUTH1 set before the fetch, and Google
        // stays null because it was never set.
        assertEquals(LoginType.COMBO, ABTestHandler.loginTypeConfig?.loginType)
        assertEquals(TwitterLoginType.OAUTH1, ABTestHandler.twitterLoginTypeConfig?.twitterLoginType)
        assertNull(ABTestHandler.googleLoginTypeConfig)
    }

    @Test
    fun aRefusedRequestCallsNoOnSuccessReleasesTheLockAndKeepsTheCache() {
        ABTestHandler.loginTypeConfig = ABLoginTypeConfigEntity("1001", LoginType.COMBO)
        // The server refuses "wrong-key", so onSuccess never runs.
        assertFalse(fetch("wrong-key", allScenes))
        // The lock is released even on failure, so init is not left waiting.
        assertEquals(0, ComboInitResponseCallback.lockCount)
        reset()
        assertEquals(LoginType.COMBO, ABTestHandler.loginTypeConfig?.loginType)
        // Twitter is still null after the reload, showing that the refused request saved nothing.
        assertNull(ABTestHandler.twitterLoginTypeConfig)
    }
}
