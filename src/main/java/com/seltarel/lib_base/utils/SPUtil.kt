/*
 * Stores and reads single string or boolean values in a private SharedPreferences file chosen per
 * call by fileName.
 */
package com.seltarel.lib_base.utils

import android.content.Context

/** Plain values in the SharedPreferences file named fileName. */
object SPUtil {

    /**
     * apply updates memory at once and disk later, and a null value removes the key.
     */
    fun save(context: Context, fileName: String, key: String, value: String?) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(context: Context, fileName: String, key: String): String? =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null)

    fun getBoolean(context: Context, fileName: String, key: String, default: Boolean): Boolean =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, default)
}
