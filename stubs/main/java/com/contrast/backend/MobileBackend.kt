// Stand-in for the account and billing server's client (com.contrast.backend): keeps accounts on the device
// (SharedPreferences "contrast_backend"); no VIP unless a test sets `vip`.
package com.contrast.backend

import android.content.Context
import com.contrast.backend.entity.MobileResponse
import com.contrast.backend.entity.response.AliPayOrderResponseData
import com.contrast.backend.entity.response.ObtainUserInfoResponseData
import com.contrast.backend.entity.response.ProductResponseData
import com.contrast.backend.entity.response.VipStatusResponseData
import java.util.UUID

object MobileBackend {
    private lateinit var context: Context
    private val sp get() = context.getSharedPreferences("contrast_backend", Context.MODE_PRIVATE)
    private val products = listOf(ProductResponseData(37, "VIP会员", "9.9"))
    var vip = false
    val reportedOrders = mutableListOf<String>()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun <T> ok(data: T) = MobileResponse(true, 200, "success", data)

    private fun <T> fail(message: String) = MobileResponse<T>(false, 400, message, null)

    /** Issues a fresh token; the profile belongs to the phone number (name = the number at first). */
    fun login(phone: String): MobileResponse<String> {
        if (phone.isEmpty()) return fail("手机号不能为空")
        val token = UUID.randomUUID().toString()
        val edit = sp.edit().putString("token_$token", phone)
        if (!sp.contains("name_$phone")) edit.putString("name_$phone", phone).putString("intro_$phone", "")
        edit.apply()
        return ok(token)
    }

    fun obtainUserInfo(token: String?): MobileResponse<ObtainUserInfoResponseData> {
        val phone = sp.getString("token_$token", null) ?: return fail("未登录")
        return ok(ObtainUserInfoResponseData(sp.getString("avatar_$phone", null), sp.getString("name_$phone", phone), sp.getString("intro_$phone", "")))
    }

    fun updateUserInfo(token: String?, name: String, introduction: String): MobileResponse<ObtainUserInfoResponseData> {
        val phone = sp.getString("token_$token", null) ?: return fail("未登录")
        sp.edit().putString("name_$phone", name).putString("intro_$phone", introduction).apply()
        return obtainUserInfo(token)
    }

    fun obtainVipStatus(): MobileResponse<VipStatusResponseData> = ok(VipStatusResponseData(vip))

    fun obtainProducts(): MobileResponse<List<ProductResponseData>> = ok(products)

    fun createOrderByAliPay(productId: Int, requestId: String): MobileResponse<AliPayOrderResponseData> {
        val product = products.find { it.id == productId } ?: return fail("商品不存在")
        return ok(AliPayOrderResponseData("product_id=${product.id}&total_amount=${product.price}&out_trade_no=$requestId"))
    }

    fun statisticsOrder(id: String, packName: String, price: String, channel: String, payWay: String): MobileResponse<String> {
        reportedOrders.add("$id,$packName,$price,$channel,$payWay")
        return ok(id)
    }
}
