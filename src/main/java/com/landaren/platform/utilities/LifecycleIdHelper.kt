package com.landaren.platform.utilities

import java.util.UUID

object LifecycleIdHelper {
    private val loginLifecycleId = UUID.randomUUID().toString()

    /** One id for this process's login lifecycle. */
    fun getLoginLifecycleId(): String = loginLifecycleId
}
