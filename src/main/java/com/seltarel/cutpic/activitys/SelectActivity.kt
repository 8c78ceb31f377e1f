/*
 * Shows the selection layout under an immersive status bar and does nothing more. It supplies no
 * Api instance, and the companion startActivity opens it with no extras, so the screen needs no
 * input from its caller.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api

class SelectActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_select_layout

    override fun onApiCreate(): Api? {
        return null
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SelectActivity::class.java))
        }
    }
}
