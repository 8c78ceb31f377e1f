// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid (user cancelled) unless a test sets resultStatus = "9000".
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    companion object {
        @JvmStatic
        var resultStatus = "6001"
    }

    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
        if (resultStatus == "9000") mapOf("resultStatus" to "9000", "result" to "已支付: $orderInfo", "memo" to "")
        else mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
}
