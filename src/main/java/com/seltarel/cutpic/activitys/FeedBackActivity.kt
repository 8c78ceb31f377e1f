/*
 * Collects a phone number and a feedback text and checks that neither is empty. If both are filled
 * in, it shows a success toast and closes. The click handler reads both fields, but nothing beyond
 * the emptiness checks uses them.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText

import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.lib_base.utils.ToastUtil

class FeedBackActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context){
            context.startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            val phoneEt = findViewById<EditText>(R.id.phoneEt).text.toString()
            val content = findViewById<EditText>(R.id.contentEt).text.toString()
            // The phone field is checked first, so when both are empty only the phone prompt
            // appears. TextUtils.isEmpty treats whitespace-only input as filled in.
            if (TextUtils.isEmpty(phoneEt)){
                ToastUtil.showShort(mContext, "请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(content)){
                ToastUtil.showShort(mContext, "请输入您宝贵的意见")
                return@setOnClickListener
            }
            ToastUtil.showShort(mContext, "提交成功")
            finish()
        }
    }

    /**
     * Unlike ColorActivity, this screen supplies an Api built from its context instead of null.
     */
    override fun onApiCreate(): Api {
        return Api(mContext)
    }

    override fun getLayoutId(): Int = R.layout.act_feedback_layout
}
