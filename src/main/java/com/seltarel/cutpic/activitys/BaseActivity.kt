/*
 * Base screen that fixes the setup order for its subclasses. It sets the layout from getLayoutId,
 * stores mContext, builds api from onApiCreate, and then calls onBaseCreate.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.net.Api

abstract class BaseActivity : AppCompatActivity() {
    /**
     * The activity itself, set in onCreate before onBaseCreate runs.
     */
    lateinit var mContext: Context
    var api: Api? = null

    abstract fun getLayoutId(): Int

    abstract fun onApiCreate(): Api?

    abstract fun onBaseCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mContext = this
        api = onApiCreate()
        // Called last, so subclasses can use views, mContext and api inside it.
        onBaseCreate(savedInstanceState)
    }

    /** Dark status bar text over the light screens. */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }
}
