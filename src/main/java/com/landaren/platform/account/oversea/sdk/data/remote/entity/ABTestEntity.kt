package com.landaren.platform.account.oversea.sdk.data.remote.entity

/**
 * One scene of an A/B test answer: its id and its configs by key.
 */
data class ABTestEntity(
    val configId: String,
    val configs: Map<String, Any?>
)
