/*
 * Phone sign-in. An empty number is rejected with a toast; otherwise MobileBackend.login runs on
 * an IO coroutine and its answer is handled on Main. On success the returned data is stored as the
 * token, MineActivity opens and this screen closes; on failure the server's message is shown. The
 * two text links open PrivacyActivity with 1 for the agreement and 0 for the privacy text.
 */
package com.seltarel.cutpic.activitys.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import com.contrast.backend.MobileBackend
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.activitys.BaseActivity
import com.seltarel.cutpic.activitys.MineActivity
import com.seltarel.cutpic.activitys.PrivacyActivity
import com.seltarel.cutpic.net.Api
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import kotlinx.android.synthetic.main.act_login_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sign-in with a phone number; the token is saved under "apptoken"/"apptoken_key".
 */
class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_login_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        backClick.setOnClickListener { finish() }
        agreementTv.setOnClickListener { PrivacyActivity.startActivity(mContext, 1) }
        privacyTv.setOnClickListener { PrivacyActivity.startActivity(mContext, 0) }
        loginBtn.setOnClickListener {
            val phone = phoneEt.text.toString()
            // isEmpty only catches the empty string; a number made of spaces still goes to the
            // server.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mContext, "请输入手机号")
                return@setOnClickListener
            }
            lifecycleScope.launch(Dispatchers.IO) {
                // A blocking call, hence IO; the response is read on Main only after it returns.
                val response = MobileBackend.login(phone)
                lifecycleScope.launch(Dispatchers.Main) {
                    if (response.success) {
                        // These are the same keys EditMineDataActivity reads its token from.
                        SPUtil.save(mContext, "apptoken", "apptoken_key", response.data)
                        ToastUtil.showShort(mContext, "登录成功")
                        MineActivity.startActivity(mContext)
                        // Closed after MineActivity starts, so back does not return to the sign-in
                        // form.
                        finish()
                    } else {
                        ToastUtil.showShort(mContext, response.message)
                    }
                }
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
