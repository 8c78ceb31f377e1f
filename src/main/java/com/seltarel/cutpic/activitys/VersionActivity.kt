/*
 * About screen. It takes the app label from the application info and the version name from the
 * package manager's entry for its own package; back closes it.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api

import kotlinx.android.synthetic.main.act_version_layout.*

/**
 * About: the app's name and version name.
 */
class VersionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_version_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        appNameTv.text = applicationInfo.loadLabel(packageManager)
        // Flags 0 asks only for basic package info, which already includes versionName.
        versionTv.text = "版本号 " + packageManager.getPackageInfo(packageName, 0).versionName
        backClick.setOnClickListener { finish() }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }
}
