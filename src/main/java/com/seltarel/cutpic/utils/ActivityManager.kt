/*
 * Lifecycle callback object that keeps two lists: every activity created and not yet destroyed, in
 * creation order, and the resumed activities, ordered by latest resume. exit finishes them all,
 * and currentActivity returns the last resumed one, which PermissionUtils uses to register its
 * request.
 */
package com.seltarel.cutpic.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tracks every open screen (registered by App). */
object ActivityManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()
    private val resumed = mutableListOf<Activity>()

    /** Closes every open screen. */
    fun exit() {
        // Iterates over a copy, so removals made in onActivityDestroyed cannot disturb the loop.
        activities.toList().forEach { it.finish() }
    }

    /** The most recently resumed screen that is still open. */
    fun currentActivity(): Activity? = resumed.lastOrNull()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Removed and then re-added, so each activity appears once and the latest resume is last;
        // e.g. resuming A, then B, then A again gives [B, A].
        resumed.remove(activity)
        resumed.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        // Paused activities stay in resumed until they are destroyed, so currentActivity can
        // return one that is paused but still open.
        resumed.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
