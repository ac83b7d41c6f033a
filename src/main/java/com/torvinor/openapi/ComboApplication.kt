/*
 * Keeps the created Application in a static field and, through activity lifecycle callbacks, the
 * activity last created or resumed. ConfigCenter and SDKInfo get their context from getContext.
 */
package com.torvinor.openapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The SDK's Application: it gives the SDK's modules their context and knows the activity in front.
 */
open class ComboApplication : Application() {
    companion object {
        private var instance: ComboApplication? = null
        /**
         * Held weakly, so a finished activity is not kept alive; the getter then gives null.
         */
        private var currentActivity: WeakReference<Activity>? = null

        /**
         * Null until onCreate has run, and ConfigCenter's !! then throws.
         */
        @JvmStatic
        fun getContext(): Context? = instance

        @JvmStatic
        fun getCurrentActivity(): Activity? = currentActivity?.get()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only when the destroyed activity is the tracked one, so destroying an
                // activity behind it keeps the front one.
                if (currentActivity?.get() == activity) currentActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
