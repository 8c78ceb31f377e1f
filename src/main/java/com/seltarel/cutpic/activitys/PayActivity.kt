/*
 * Runs an Alipay purchase and records the resulting VIP state. Tapping pay asks App.instance for
 * an Alipay order on the IO dispatcher. A plain thread then passes the order's sign to
 * PayTask.payV2 and posts the result map to mHandler. The handler shows a success or failure toast
 * and, in both cases, calls getVipData, which queries VIP status and stores "1" or "0" under
 * pay_status/pay_status_key before closing the screen. A successful status also reports the order
 * through api.statisticsOrder.
 */
package com.seltarel.cutpic.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.apkfuns.logutils.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.MathUtils
import com.seltarel.cutpic.utils.PackageUtils
import com.seltarel.cutpic.utils.payutils.PayResult
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp
import com.seltarel.lib_base.net.BaseBack
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PayActivity : BaseActivity() {

    companion object{
        fun startActivity(context:Context){
            context.startActivity(
                Intent(context,PayActivity::class.java)
            )
        }
    }

    /**
     * Changed only in onResume, and only once it is already at least 1.
     */
    private var clickNumber = 0
    private var type = 1

    /**
     * Compared against PayResult.resultStatus to choose the success branch.
     */
    private val REQUEST_STATUS = "9000"

    @SuppressLint("HandlerLeak")
    private val mHandler = @SuppressLint("HandlerLeak")
    /**
     * Built on the main thread while the activity is constructed, so this no-argument Handler
     * binds to the main Looper and handleMessage runs on the UI thread.
     */
    object : Handler(){
        override fun handleMessage(msg: Message) {
            if(msg.what == 1){
                // msg.obj is the map returned by payV2, and only messages with what equal to 1 are
                // handled.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, REQUEST_STATUS)) {
                    ToastUtil.showShort(mContext,"支付成功")

                    // The stored pay state comes from the server VIP check, not from the payment
                    // status alone.
                    getVipData()

                    // Uses the api from onApiCreate, and the empty success callback ignores the
                    // reply.
                    api!!.statisticsOrder(MathUtils.getBlueId(mContext), PackageUtils.getPackName(mContext),"9.9","huawei","aliPay",object :
                        IBaseRequestImp<BaseBack>() {
                        override fun onRequestSuccess(baseBack: BaseBack) {}
                    })
                } else {
                    ToastUtil.showShort(mContext,"支付失败")
                    getVipData()
                }
            }
        }
    }

    /**
     * The VIP query runs on IO, and each branch then switches to Main because the SPUtil write,
     * the toast and finish touch the activity.
     */
    private fun getVipData() {
        lifecycleScope.launch(Dispatchers.IO) {
            val response = App.instance.obtainVipStatus()
            var data = response.data

            // Both branches finish the activity, so the screen closes after any payment result.
            if(data!!.isVip){
                lifecycleScope.launch(Dispatchers.Main) {
                    SPUtil.save(mContext, "pay_status", "pay_status_key", "1")
                    ToastUtil.showShort(mContext,"支付成功..")
                    finish()
                }
            }else{
                lifecycleScope.launch(Dispatchers.Main) {
                    SPUtil.save(mContext,"pay_status","pay_status_key","0")
                    finish()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_pay_layout
    }

    override fun onApiCreate(): Api {
        return Api(mContext)
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        // The product list is only logged and does not change the screen.
        lifecycleScope.launch(Dispatchers.IO) {
            val response = App.instance.obtainProducts()
            LogUtils.e("obtainProducts=========$response")
        }

        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }

        findViewById<TextView>(R.id.toPayClick).setOnClickListener {
            PayProtocolActivity.startActivity(mContext)
        }

        findViewById<TextView>(R.id.payClick).setOnClickListener {
            toAliPay()
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, with clickNumber at 1 the next resume makes it 2 and stores "1", while at 0
        // nothing changes.
        if(clickNumber >= 1){
            clickNumber += 1
            if(clickNumber >= 2){
                SPUtil.save(mContext,"pay_status","pay_status_key","1")
            }
        }
    }

    private fun toAliPay() {
        // The same id goes to order creation here and to statisticsOrder after a successful
        // payment.
        val requestId = MathUtils.getBlueId(mContext)

        lifecycleScope.launch(Dispatchers.IO) {
            val response = App.instance.createOrderByAliPay(37,requestId)
            val success = response.success
            // If order creation fails, nothing is shown and no payment starts.
            if(success){
                val alipayRunnable = Runnable {
                    val alipay = PayTask(this@PayActivity)
                    val alipayR = response.data
                    // payV2 blocks until the Alipay flow returns its result map.
                    val result: Map<String, String> = alipay.payV2(alipayR!!.sign, true)
                    val msg = Message()
                    msg.what = 1
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }

                // 支付在后台线程中发起，结果通过 mHandler 交回主线程
                val alipayThread = Thread(alipayRunnable)
                alipayThread.start()
            }
        }
    }
}
