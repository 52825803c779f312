/*
 * Holds the application context and a weak reference to the most recently created or resumed
 * activity, so SDK code can reach a Context without keeping an activity alive. init must run
 * first: it stores the application as context and registers this singleton for lifecycle
 * callbacks. Because context is lateinit, reading it before init throws. When an activity is
 * destroyed, the reference is cleared only if that activity is still the one held.
 */
package com.alrebex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 持有应用 context 与当前 activity，由应用的 Application 初始化
 */
class RContext private constructor() : Application.ActivityLifecycleCallbacks {

    lateinit var context: Context
        private set

    private var activityRef: WeakReference<Activity>? = null

    val activity: Activity?
        get() = activityRef?.get()

    fun init(application: Application) {
        context = application
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Identity comparison keeps a newer activity that already replaced the reference from
        // being cleared when an older one is destroyed.
        if (activityRef?.get() === activity) {
            activityRef = null
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = RContext()

        @JvmStatic
        fun getInstance() = instance
    }
}
