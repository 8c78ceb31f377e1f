/*
 * Wraps MobileBackend's order statistics call. The call runs synchronously on the caller's thread,
 * and its code and message are passed on as a BaseBack through onRequestSuccess.
 */
package com.seltarel.cutpic.net

import android.content.Context
import com.contrast.backend.MobileBackend
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp
import com.seltarel.lib_base.net.BaseBack

class Api(context: Context) {

    /** Reports a paid order to the account/billing server. */
    fun statisticsOrder(
        id: String,
        packName: String,
        price: String,
        channel: String,
        payWay: String,
        callback: IBaseRequestImp<BaseBack>
    ) {
        val response = MobileBackend.statisticsOrder(id, packName, price, channel, payWay)
        // onRequestSuccess is called for every response, so callers tell success from failure by
        // the code.
        callback.onRequestSuccess(BaseBack(response.code, response.message))
    }
}
