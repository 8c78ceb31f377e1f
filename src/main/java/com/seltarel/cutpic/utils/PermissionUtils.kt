/*
 * Permission request builder. permission collects the names, callback stores the listener, and
 * request registers a one-off launcher on the currently resumed ComponentActivity and launches it.
 * onGranted fires only when every permission comes back granted. isGranted checks the current
 * state against App.instance without asking the user.
 */
package com.seltarel.cutpic.utils

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.seltarel.cutpic.App

/** Asks the system for permissions through the screen in front. */
class PermissionUtils private constructor(private val permissions: Array<String>) {
    private var callback: SimpleCallback? = null

    fun callback(cb: SimpleCallback): PermissionUtils {
        callback = cb
        return this
    }

    fun request() {
        // Throws if currentActivity returns null or an activity that is not a ComponentActivity.
        val activity = ActivityManager.currentActivity() as ComponentActivity
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // Registered on the registry with a unique nanoTime key rather than through
        // registerForActivityResult, so it can be done after the activity has started.
        launcher = activity.activityResultRegistry.register(
            "permissions_" + System.nanoTime(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // An empty result counts as denied; e.g. {read: true, write: false} also calls
            // onDenied.
            if (result.isNotEmpty() && result.values.all { it }) callback?.onGranted() else callback?.onDenied()
        }
        launcher.launch(permissions)
    }

    interface SimpleCallback {
        fun onGranted()
        fun onDenied()
    }

    companion object {
        /**
         * all is true for an empty array, so isGranted() with no names returns true.
         */
        fun isGranted(vararg permissions: String): Boolean = permissions.all {
            ContextCompat.checkSelfPermission(App.instance, it) == PackageManager.PERMISSION_GRANTED
        }

        fun permission(vararg permissions: String) = PermissionUtils(arrayOf(*permissions))
    }
}
