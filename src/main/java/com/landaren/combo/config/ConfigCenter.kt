package com.landaren.combo.config

import com.torvinor.openapi.ComboApplication

/**
 * Serves the SDK's settings, which ship as string resources of the app (src/main/res).
 */
object ConfigCenter {

    @JvmStatic
    fun currentConfig(): CurrentConfig = CurrentConfig

    @JvmStatic
    fun runtimeConfig(): RuntimeConfig = RuntimeConfig

    object CurrentConfig {
        val env: String get() = setting("combo_env")
        val gameBiz: String get() = setting("combo_game_biz")
        val passportAppId: String get() = setting("combo_passport_app_id")
        val passportEnv: Int get() = setting("combo_passport_env").toInt()

        /** The URL behind an id such as "abtestUrl": the setting of that name. */
        fun url(id: String): String = setting(id)
    }

    object RuntimeConfig {
        fun load(key: String): Any = setting("combo_$key")
    }

    internal fun setting(name: String): String {
        val context = ComboApplication.getContext()!!
        return context.resources.getString(context.resources.getIdentifier(name, "string", context.packageName))
    }
}
