/*
 * Carries the Twitter login A/B result and keeps it on the device through ABTestResultStore under
 * twitter_login_type, as a scene id and the type's value.
 */
package com.torvinor.module.passport.platform.os.abtest

import android.content.Context

/**
 * How Twitter login runs: OAuth 1.0a with the twitter key, or OAuth 2 with the twitter client id.
 */
data class ABTwitterLoginTypeConfigEntity(val sceneId: String, val twitterLoginType: TwitterLoginType?) {
    enum class TwitterLoginType(val value: String) {
        OAUTH1("oauth1"),
        OAUTH2("oauth2");

        companion object {
            const val ABKey = "twitter_login_type"

            fun fromValue(value: String?): TwitterLoginType? = entries.find { it.value == value }
        }
    }

    /**
     * A null type saves the scene id with no value, which loads back as a null type.
     */
    fun saveToLocal(context: Context?) {
        ABTestResultStore.save(context, TwitterLoginType.ABKey, sceneId, twitterLoginType?.value)
    }

    companion object {
        /**
         * Null when nothing is saved or the context is null.
         */
        fun loadABTestResult(context: Context?): ABTwitterLoginTypeConfigEntity? =
            ABTestResultStore.load(context, TwitterLoginType.ABKey)?.let {
                ABTwitterLoginTypeConfigEntity(it.first, TwitterLoginType.fromValue(it.second))
            }
    }
}
