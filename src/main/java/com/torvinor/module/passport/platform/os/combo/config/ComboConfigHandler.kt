/*
 * Reads a JSON string resource and parses the product, the webview theme and the Google client id
 * from its top level. It then picks the entry in "environments" whose "enable_envs" equals the
 * current ConfigCenter environment, and reads the Twitter keys and A/B test settings from that
 * entry. It returns a ComboConfigEntity, or null when a required part is missing or any exception
 * occurs. The shared twitterClientId field is set along the way as a side effect.
 */
package com.torvinor.module.passport.platform.os.combo.config

import com.torvinor.module.passport.platform.os.entities.ComboABTestConfigEntity
import com.torvinor.module.passport.platform.os.entities.ComboABTestSceneIds
import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme
import org.json.JSONObject

/**
 *  Des:combo config handler analyze the combo config json
 */
object ComboConfigHandler {

    /**
     * twitter client id
     */
    var twitterClientId: String? = null

    /**
     * Analyze the combo config , and return the config entity
     */
    fun analyzeComboPorteOSConfig(): ComboConfigEntity? {
        try {
            // Without an application context there is nothing to read, so the method returns null
            // at once.
            val context = ComboApplication.getContext() ?: return null
            // getIdentifier returns 0 when no such resource exists, and getString(0) then throws;
            // the catch below turns that into null.
            val id = context.resources.getIdentifier(
                "combo_porte_os_config_json",
                "string",
                context.packageName
            )
            val str: String = context.resources.getString(id)
            if (str.isEmpty()) {
                return null
            }

            val json = JSONObject(str)
            val product = HoYoverseProducts.fromName(json.optString("product"))
            val webViewTheme = WebviewTheme.fromName(json.optString("webview_theme"))
            val googleClientId = json.optString("google_client_id")

            val environments = json.optJSONArray("environments")

            if (environments == null || environments.length() <= 0) {
                PassportLogUtil.d("analyzeComboPorteOSConfig. envs is empty or null. please check the combo config")
                return null
            }

            val currentEnv = ConfigCenter.currentConfig().env.toString()

            // pick the environment entry whose enable_envs matches the current env
            val envCfg = (0 until environments.length()).map {
                environments.optJSONObject(it)
            }.find {
                it?.optString("enable_envs") == currentEnv
            } ?: return null

            val twitterKey = envCfg.optString("twitter_key")
            val clientId = envCfg.optString("twitter_client_id")
            // This is assigned before the abtest and app id checks, so it stays set even when the
            // method later returns null; optString gives "" for an absent key.
            twitterClientId = clientId
            val hoYoLabKey = envCfg.optString("hoyolab_authorize_key")

            val abTestJson = envCfg.optJSONObject("abtest")
            if (abTestJson == null || abTestJson.length() <= 0) {
                PassportLogUtil.d("analyzeComboPorteOSConfig. abtest is empty or null. please check the combo config")
                return null
            }
            val appId = abTestJson.optString("app_id")
            val appKey = abTestJson.optString("app_key")
            // Empty scene ids become null here and are turned back into "" by orEmpty when the
            // entity is built.
            val sceneId = abTestJson.optString("scene_id").takeIf {
                it.isNotEmpty()
            }
            val userCenterSceneId = abTestJson.optString("user_center_scene_id")
            val twitterSceneId = abTestJson.optString("twitter_login_scene_id").takeIf {
                it.isNotEmpty()
            }
            val googleSceneId = abTestJson.optString("google_credential_scene_id").takeIf {
                it.isNotEmpty()
            }
            val experimentId = abTestJson.optString("experiment_id")

            val defaultPassport = json.optBoolean("default_passport", false)
            val enableGeetest4 = json.optBoolean("enable_geetest4", false)

            // Both app_id and app_key must be non-empty; otherwise the whole config is rejected.
            if (appId.isEmpty() || appKey.isEmpty()) {
                return null
            }
            PassportLogUtil.d("analyzeComboPorteOSConfig success")
            val abModel = ComboABTestConfigEntity(
                appId,
                appKey,
                ComboABTestSceneIds(sceneId.orEmpty(), twitterSceneId.orEmpty(), googleSceneId.orEmpty())
            )
            return ComboConfigEntity(
                product,
                twitterKey,
                clientId,
                googleClientId,
                webViewTheme,
                defaultPassport,
                hoYoLabKey,
                enableGeetest4,
                abModel
            )
        } catch (e: Exception) {
            // JSON parse errors and a missing resource both land here. They are logged, reported
            // under "passport/init", and produce null.
            PassportLogUtil.d("analyzeComboPorteOSConfig error exception: $e")
            PassportLogUtil.h5LogErrorReport("analyzeComboPorteOSConfig error exception: $e", "passport/init")
            return null
        }
    }
}
