package com.landaren.combo.common

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the init requests still open: each startLock is matched by one countDownLock.
 */
object ComboInitResponseCallback {
    private val openRequests = AtomicInteger()

    val lockCount: Int
        get() = openRequests.get()

    @JvmStatic
    fun startLock() {
        openRequests.incrementAndGet()
    }

    @JvmStatic
    fun countDownLock() {
        openRequests.decrementAndGet()
    }
}
