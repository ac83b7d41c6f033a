/*
 * The A/B test app id, key and scene ids of ComboConfigEntity.
 */
package com.torvinor.module.passport.platform.os.entities

data class ComboABTestConfigEntity(
    val appId: String,
    val appKey: String,
    val sceneIds: ComboABTestSceneIds
)
