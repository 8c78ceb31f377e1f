/*
 * Drives the profile tab: it shows or hides the VIP entry from a stored flag, wires each menu row
 * to its screen or action, and refreshes the avatar, name and introduction every time the fragment
 * resumes. The refresh reads the saved token and fetches user info on the IO dispatcher, then
 * switches to the main dispatcher to update views. Resuming also creates the camera folder that
 * ResourceFragment scans, but only when the app's permissions are already granted.
 */
package com.seltarel.cutpic.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.contrast.backend.entity.response.ObtainUserInfoResponseData
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.activitys.EditMineDataActivity
import com.seltarel.cutpic.activitys.FeedBackActivity
import com.seltarel.cutpic.activitys.PayActivity
import com.seltarel.cutpic.activitys.SettingActivity
import com.seltarel.cutpic.activitys.VersionActivity
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.CacheUtils
import com.seltarel.cutpic.utils.PermissionUtils
import com.seltarel.cutpic.utils.baserecycler.GlideUtils
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import java.io.File

import kotlinx.android.synthetic.main.frg_mine_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineFragment : BaseFragment() {
    /**
     * Photo folder on shared external storage. ResourceFragment builds the same path, so both must
     * change together if it moves.
     */
    val outPutPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    override fun getLayoutId() = R.layout.frg_mine_layout

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        // The stored flag defaults to false, so with no saved value the VIP badge and its arrow
        // stay hidden.
        val showVip = SPUtil.getBoolean(mContext, "command", "command_key", false)
        if (showVip) {
            vipImg.visibility = View.VISIBLE
            nextImg.visibility = View.VISIBLE

        } else {
            vipImg.visibility = View.GONE
            nextImg.visibility = View.GONE
        }
        initClick()
    }

    private fun initClick() {
        //编辑资料
        editClick.setOnClickListener { EditMineDataActivity.startActivity(mContext) }

        //清理缓存
        clearClick.setOnClickListener {
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, "清理成功")
        }

        //意见反馈
        feedbackClick.setOnClickListener { FeedBackActivity.startActivity(mContext) }

        //鼓励一下
        encourageClick.setOnClickListener { startPackageName(mContext, "com.seltarel.cutpic", "") }

        //关于我们
        aboutUsClick.setOnClickListener { VersionActivity.startActivity(mContext) }
        //设置
        settingClick.setOnClickListener { SettingActivity.startActivity(mContext) }

        // Only a stored pay status of exactly "1" counts as already paid. Any other value,
        // including a missing one, opens PayActivity.
        vipImg.setOnClickListener {
            if (SPUtil.getString(mContext, "pay_status", "pay_status_key") == "1") {
                ToastUtil.showShort(mContext, "您已经是VIP了,无须重复支付")
            } else {
                PayActivity.startActivity(mContext)
            }
        }
    }

    /**
     * Runs from onResume, so the profile fetch and the folder check repeat on every return to this
     * tab, not just once.
     */
    private fun initData() {
        //获取本地token
        val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        //获取用户信息
        lifecycleScope.launch(Dispatchers.IO) {
            val obtainUserInfo = App.instance.obtainUserInfo(token)
            var data: ObtainUserInfoResponseData? = obtainUserInfo.getData()
            LogUtils.e("userInfo====$data")
            // Views may only be changed on the main thread, so the result is handed back through a
            // second coroutine on Dispatchers.Main.
            lifecycleScope.launch(Dispatchers.Main) {
                //加载头像
                if (!TextUtils.isEmpty(data?.avatar)) {
                    GlideUtils.loadCircleImage(mineHeadImg, data?.avatar)
                }
                //加载昵称
                if (!TextUtils.isEmpty(data?.name)) {
                    mineNameTv.text = data?.name
                }

                //加载介绍
                if (!TextUtils.isEmpty(data?.introduction)) {
                    mineInfoTv.text = data?.introduction
                }
            }
        }
        //已授权时创建图片目录
        if (PermissionUtils.isGranted(*App.mPermission)) {
            lifecycleScope.launch(Dispatchers.IO) {
                var file: File = File(outPutPath);
                // mkdirs also creates any missing parent folders. Its return value is not checked.
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    //跳转商店应用页
    private fun startPackageName(mContext: Context, appPkg: String, marketPkg: String) {
        // Any failure, such as no installed app handling market links, is only logged, so the tap
        // has no visible effect.
        try {
            if (TextUtils.isEmpty(appPkg)) return
            var uri = Uri.parse("market://details?id=$appPkg");
            var intent = Intent(Intent.ACTION_VIEW, uri);
            // The encourage row passes an empty market package, so Android picks any app that can
            // handle the market link.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK allows the start from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }


    override fun onApiCreate(): Api? {
        return Api(mContext)
    }

}
