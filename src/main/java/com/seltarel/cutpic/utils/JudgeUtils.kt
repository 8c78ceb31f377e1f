package com.seltarel.cutpic.utils

import android.content.Context
import com.seltarel.cutpic.activitys.PayActivity
import com.seltarel.lib_base.utils.SPUtil

object JudgeUtils {

    /** Passes for VIP or while the free try is unused; otherwise opens PayActivity. */
    fun judge(context: Context): Boolean {
        if (SPUtil.getString(context, "pay_status", "pay_status_key") == "1" ||
            SPUtil.getString(context, "tryout", "tryout_key") != "1"
        ) {
            return true
        }
        PayActivity.startActivity(context)
        return false
    }
}
