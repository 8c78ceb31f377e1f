package com.seltarel.cutpic.utils

import android.content.Context
import java.util.UUID

object MathUtils {

    /** A request id unique per call. */
    fun getBlueId(context: Context): String = UUID.randomUUID().toString().replace("-", "")
}
