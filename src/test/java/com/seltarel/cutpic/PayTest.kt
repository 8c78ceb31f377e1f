/*
 * Tests of the VIP payment path: PayActivity opened from the Mine tab, its answer through PayTask
 * and MobileBackend, the pay_status preference it writes, and the goods gate that allows one free
 * try. AppHarness resets PayTask.resultStatus and MobileBackend.vip before each test, which gives
 * an unpaid answer, and paidReportsOrder changes both.
 */
package com.seltarel.cutpic

import com.alipay.sdk.app.PayTask
import com.contrast.backend.MobileBackend
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.seltarel.cutpic.activitys.GoodsActivity
import com.seltarel.cutpic.activitys.PayActivity
import com.seltarel.cutpic.activitys.PayProtocolActivity
import com.seltarel.cutpic.fragments.MineFragment
import com.seltarel.lib_base.utils.SPUtil
import kotlinx.android.synthetic.main.act_pay_layout.*
import kotlinx.android.synthetic.main.frg_home_layout.*
import kotlinx.android.synthetic.main.frg_mine_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PayTest : AppHarness() {
    private fun status() = SPUtil.getString(app, "pay_status", "pay_status_key")

    /** Opens PayActivity from the Mine tab's VIP entry and pays; the answer comes back through its Handler. */
    private fun pay(): PayActivity {
        // command_key true makes vipImg show, so the click reaches PayActivity.
        app.getSharedPreferences("command", 0).edit().putBoolean("command_key", true).commit()
        click((launch().supportFragmentManager.findFragmentByTag("2") as MineFragment).vipImg)
        val pay = next(PayActivity::class.java)
        click(pay.toPayClick)
        next(PayProtocolActivity::class.java)
        click(pay.payClick)
        waitFor("pay answer") { pay.isFinishing }
        return pay
    }

    @Test
    fun unpaidFails() {
        pay()
        assertEquals("支付失败", toast())
        // A failed payment writes "0" as the status.
        assertEquals("0", status())
    }

    @Test
    fun paidReportsOrder() {
        PayTask.resultStatus = "9000"
        MobileBackend.vip = true
        // Measured before paying, so only this payment's report is counted.
        val orders = MobileBackend.reportedOrders.size
        pay()
        assertTrue(ShadowToast.showedToast("支付成功"))
        // showedToast matches any earlier toast, while toast() reads the latest, so both texts
        // must appear in that order.
        assertEquals("支付成功..", toast())
        assertEquals(orders + 1, MobileBackend.reportedOrders.size)
        assertTrue(MobileBackend.reportedOrders.last().endsWith(",com.seltarel.cutpic,9.9,huawei,aliPay"))
        assertEquals("1", status())
    }

    @Test
    fun gateAfterFreeTry() {
        grant()
        val main = launch()
        val goods = home(main).goodsClick
        fun started() = shadowOf(main).nextStartedActivityForResult?.intent?.component?.className
        click(goods)
        pickForResult(main, picture("g"))
        // The first pick records the free try and still opens GoodsActivity. The second click
        // opens PayActivity instead, and once pay_status is "1" the picker opens again.
        assertEquals("1", SPUtil.getString(app, "tryout", "tryout_key"))
        assertEquals(GoodsActivity::class.java.name, started())
        click(goods)
        assertEquals(PayActivity::class.java.name, started())
        SPUtil.save(app, "pay_status", "pay_status_key", "1")
        click(goods)
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, started())
    }
}
