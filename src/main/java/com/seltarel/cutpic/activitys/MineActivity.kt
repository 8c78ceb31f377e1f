/*
 * Shows the user's profile screen. On creation it shows or hides the VIP and arrow images
 * according to a stored "command" flag, then wires click handlers that open other screens, clear
 * the internal cache or open an app-store page. Each onResume calls initData. initData reads the
 * stored token, fetches user info on the IO dispatcher and posts avatar, name and introduction
 * updates back to the main dispatcher. If permissions are granted, it also creates the camera
 * output folder.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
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

class MineActivity : BaseActivity() {
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // The flag defaults to false when absent, so both images stay hidden unless true was
        // stored.
        if (!SPUtil.getBoolean(mContext, "command", "command_key", false)) {
            vipImg.visibility = View.GONE
            nextImg.visibility = View.GONE
        } else {
            vipImg.visibility = View.VISIBLE
            nextImg.visibility = View.VISIBLE
        }
        initClick()
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        /*跳转编辑个人数据页面*/
        editClick.setOnClickListener {
            EditMineDataActivity.startActivity(mContext)
        }
        /*清理缓存*/
        clearClick.setOnClickListener {
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, "清理成功")
        }
        /*反馈页面*/
        feedbackClick.setOnClickListener {
            FeedBackActivity.startActivity(mContext)
        }
        /*跳转应用市场*/
        encourageClick.setOnClickListener {
            // An empty market package leaves the intent unbound, so the system chooses any app
            // that handles the market URI.
            startPackageName(mContext, "com.seltarel.cutpic", "")
        }
        /*关于我们*/
        aboutUsClick.setOnClickListener {
            VersionActivity.startActivity(mContext)
        }
        /*设置*/
        settingClick.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        /*点击跳转VIP页面*/
        vipImg.setOnClickListener {
            // Only the exact value "1" counts as paid; any other or missing value opens the
            // payment screen.
            if (SPUtil.getString(mContext, "pay_status", "pay_status_key") == "1") {
                ToastUtil.showShort(mContext, "您已经是VIP了,无须重复支付")
            } else {
                PayActivity.startActivity(mContext)
            }
        }
    }

    /**
     * 获取数据
     */
    private fun initData() {
        val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        // The token is masked in the log: an empty token prints nothing, otherwise asterisks.
        LogUtils.e("token=====${if (TextUtils.isEmpty(token)) "" else "***"}")
        lifecycleScope.launch(Dispatchers.IO) {
            val result = App.instance.obtainUserInfo(token)
            val data = result.data
            LogUtils.e("userInfo====$data")
            // View updates are launched on Dispatchers.Main in the same lifecycle scope, so they
            // are cancelled along with the activity.
            lifecycleScope.launch(Dispatchers.Main) {
                // Each field is applied only when non-empty, so null data or a missing field keeps
                // whatever the view already shows.
                if (!TextUtils.isEmpty(data?.avatar)) {
                    GlideUtils.loadCircleImage(mineHeadImg, data?.avatar)
                }
                if (!TextUtils.isEmpty(data?.name)) {
                    mineNameTv.text = data?.name
                }
                if (!TextUtils.isEmpty(data?.introduction)) {
                    mineInfoTv.text = data?.introduction
                }

            }
        }
        //判断是否有读写权限
        if (PermissionUtils.isGranted(*App.mPermission)) {
            lifecycleScope.launch(Dispatchers.IO) {
                val file = File(outPutPath)
                // mkdirs also creates missing parent folders; its result is not checked.
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Calling initData here reloads the profile every time the screen returns to the
        // foreground.
        initData()
    }

    /**
     * 跳转应用市场
     */
    private fun startPackageName(mContext: Context, appPkg: String, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.frg_mine_layout
    }

    override fun onApiCreate(): Api {
        return Api(mContext)
    }

    /**
     * Built from the external storage root when the activity is constructed, e.g.
     * "/storage/emulated/0" gives "/storage/emulated/0/DCIM/Camera".
     */
    val outPutPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MineActivity::class.java))
        }
    }
}
