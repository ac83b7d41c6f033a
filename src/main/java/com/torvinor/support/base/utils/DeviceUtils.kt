/*
 * Build's model and raw release, without PorteOSInfo's "Android " prefix.
 */
package com.torvinor.support.base.utils

import android.os.Build

object DeviceUtils {
    fun getDeviceModel(): String = Build.MODEL

    fun getDeviceVersion(): String = Build.VERSION.RELEASE
}
