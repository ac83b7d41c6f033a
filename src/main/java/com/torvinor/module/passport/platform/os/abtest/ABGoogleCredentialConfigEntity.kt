/*
 * Carries the Google login A/B result and keeps it on the device through ABTestResultStore under
 * google_login_type, as a scene id and the type's value.
 */
package com.torvinor.module.passport.platform.os.abtest

import android.content.Context

/**
 * How Google login runs: through the credential manager or the legacy sign-in.
 */
data class ABGoogleCredentialConfigEntity(val sceneId: String, val googleLoginType: GoogleLoginType?) {
    enum class GoogleLoginType(val value: String) {
        CREDENTIAL("credential"),
        LEGACY("legacy");

        companion object {
            const val ABKey = "google_login_type"

            /**
             * Gives null for null or any unmatched value, so an unknown saved value loads with a
             * null type.
             */
            fun fromValue(value: String?): GoogleLoginType? = entries.find { it.value == value }
        }
    }

    fun saveToLocal(context: Context?) {
        ABTestResultStore.save(context, GoogleLoginType.ABKey, sceneId, googleLoginType?.value)
    }

    companion object {
        /**
         * Null when nothing is saved or the context is null.
         */
        fun loadABTestResult(context: Context?): ABGoogleCredentialConfigEntity? =
            ABTestResultStore.load(context, GoogleLoginType.ABKey)?.let {
                ABGoogleCredentialConfigEntity(it.first, GoogleLoginType.fromValue(it.second))
            }
    }
}
