package com.torvinor.module.passport.platform.os

import android.content.res.Resources
import android.os.Looper
import com.landaren.combo.common.ComboInitResponseCallback
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The SDK's Application with some string settings replaced, by resource name. */
class SettingsTestApp : ComboApplication() {
    companion object {
        val overrides = mutableMapOf<String, String>()
    }

    private val settings by lazy {
        val base = super.getResources()
        object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getIdentifier(name: String, defType: String, defPackage: String) = base.getIdentifier(name, defType, defPackage)
            override fun getString(id: Int): String = overrides[base.getResourceEntryName(id)] ?: base.getString(id)
        }
    }

    override fun getResources(): Resources = settings
}

/** Runs the main looper until every init request (the A/B fetch) has answered. */
fun awaitInitRequests() {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ComboInitResponseCallback.lockCount == 0) return
        Thread.sleep(25)
    }
    fail("init requests still open: ${ComboInitResponseCallback.lockCount}")
}
