/*
 * Returns the package name of the given context's app.
 */
package com.seltarel.cutpic.utils

import android.content.Context

object PackageUtils {

    fun getPackName(context: Context): String = context.packageName
}
