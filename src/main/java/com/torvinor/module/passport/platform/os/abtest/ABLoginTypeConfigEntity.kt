/*
 * Carries the login-type A/B result and keeps it on the device through ABTestResultStore under
 * login_type, as a scene id and the type's value.
 */
package com.torvinor.module.passport.platform.os.abtest

import android.content.Context

/**
 * Which account system logs in: PORTE turns the passport system on.
 */
data class ABLoginTypeConfigEntity(val sceneId: String, val loginType: LoginType?) {
    enum class LoginType(val value: String) {
        PORTE("porte"),
        COMBO("combo");

        companion object {
            const val ABKey = "login_type"

            /**
             * Gives null for null or for any value other than porte and combo.
             */
            fun fromValue(value: String?): LoginType? = entries.find { it.value == value }
        }
    }

    /**
     * A null context saves nothing.
     */
    fun saveToLocal(context: Context?) {
        ABTestResultStore.save(context, LoginType.ABKey, sceneId, loginType?.value)
    }

    companion object {
        fun loadABTestResult(context: Context?): ABLoginTypeConfigEntity? =
            ABTestResultStore.load(context, LoginType.ABKey)?.let {
                ABLoginTypeConfigEntity(it.first, LoginType.fromValue(it.second))
            }
    }
}
