/*
 * Shows the payment agreement page opened from PayActivity, with an immersive status bar and a
 * back icon that closes it.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api

class PayProtocolActivity : BaseActivity() {

    companion object{
        fun startActivity(context:Context){
            context.startActivity(
                Intent(context,PayProtocolActivity::class.java)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_pay_protocol_layout
    }

    /**
     * Returns null, so this page has no Api instance for network calls.
     */
    override fun onApiCreate(): Api? {
        return null
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initClick()
    }

    private fun initClick() {
        // Only finishes the page and returns no result to PayActivity.
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
    }
}
