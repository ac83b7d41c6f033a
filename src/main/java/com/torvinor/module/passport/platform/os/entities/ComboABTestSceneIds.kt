/*
 * Groups the three A/B test scene ids and renders them as a comma-separated list of only the
 * non-empty ones.
 */
package com.torvinor.module.passport.platform.os.entities

data class ComboABTestSceneIds(
    val loginTypeSceneId: String,
    val twitterLoginSceneId: String,
    val googleCredentialSceneId: String
) {
    override fun toString(): String {
        // For example ("a", "", "c") gives "a,c", and three empty ids give "".
        return mutableListOf<String>().apply {
            add(loginTypeSceneId)
            add(twitterLoginSceneId)
            add(googleCredentialSceneId)
        }.filter {
            it.isNotEmpty()
        }.joinToString(",")
    }
}
