/*
 * Settings screen with two actions: going back, and logging out. Logout saves null under the
 * "apptoken_key" entry in the "apptoken" preferences, calls ActivityManager.exit(), finishes this
 * screen, and then opens MainActivity.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.MainActivity
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.ActivityManager
import com.seltarel.lib_base.utils.SPUtil
import kotlinx.android.synthetic.main.act_setting_layout.*

class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_setting_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        initClick()
    }

    private fun initClick(){
        backClick.setOnClickListener { finish() }

        outClick.setOnClickListener {
            // The token is cleared first, before any activity is closed or MainActivity is
            // started.
            SPUtil.save(mContext, "apptoken", "apptoken_key", null)
            ActivityManager.exit()

            finish()
            // This runs after finish(), using mContext, so MainActivity is opened only after the
            // settings screen has been asked to close.
            MainActivity.startActivity(mContext)
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
