package com.seltarel.cutpic.utils

import android.content.Context

object CacheUtils {

    /** Deletes everything inside the app's cache folder. */
    fun cleanInternalCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
