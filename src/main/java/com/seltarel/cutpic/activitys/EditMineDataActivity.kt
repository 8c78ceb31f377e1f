/*
 * Profile editor. It reads the saved token, loads the current user info on an IO coroutine and
 * fills the two fields on Main. Save sends the fields' current text with the same token to
 * MobileBackend.updateUserInfo on IO, then shows a toast and closes on Main.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.MobileBackend
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import kotlinx.android.synthetic.main.act_edit_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Edits the name and introduction kept by the account server for the saved token.
 */
class EditMineDataActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_edit_mine_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        // Read once here; both the load and the save use this value.
        val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        lifecycleScope.launch(Dispatchers.IO) {
            // data may be null; the ?. below then passes null, which leaves the fields empty.
            val data = App.instance.obtainUserInfo(token).data
            // Views may only be touched on the main thread, hence the nested launch.
            lifecycleScope.launch(Dispatchers.Main) {
                nameEt.setText(data?.name)
                introEt.setText(data?.introduction)
            }
        }
        backClick.setOnClickListener { finish() }
        saveBtn.setOnClickListener {
            // Text is read on the main thread before the switch to IO.
            val name = nameEt.text.toString()
            val intro = introEt.text.toString()
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on IO; the toast and finish follow only after this call returns.
                MobileBackend.updateUserInfo(token, name, intro)
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "保存成功")
                    finish()
                }
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, EditMineDataActivity::class.java))
        }
    }
}
