// Stand-in for the LogUtils library (com.apkfuns.logutils): writes to Android's log.
package com.apkfuns.logutils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(msg: Any?) {
        Log.e("LogUtils", msg.toString())
    }
}
