/*
 * Holds one activity weakly, so a finished activity can still be collected, after which
 * getCurrentActivity gives null; setting null clears it.
 */
package com.landaren.platform.account.oversea.sdk.internal.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activity PorteOS shows its pages over.
 */
object PorteOSActivityManager {
    private var currentActivity: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity?.let { WeakReference(it) }
    }
}
