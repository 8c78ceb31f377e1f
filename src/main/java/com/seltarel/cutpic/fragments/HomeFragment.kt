/*
 * Home screen fragment that fills a two-column image grid from one of three tabs and routes taps
 * to picture-based features. Nearly every action first checks App.mPermission and only requests it
 * when missing, so the user has to tap again after granting. Single-image picks from getPicture
 * come back through onActivityResult with request code 200, where the `function` stored beforehand
 * chooses the next activity. colorPicSel and getPictureList get their results through callbacks
 * instead. Both upload paths send the cropped file to ServerUrls.matting, save the returned string
 * under SPUtil "bitmap"/"bitmap_key", and share loadDialog, which initClick creates.
 */
package com.seltarel.cutpic.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.activitys.BackColorActivity
import com.seltarel.cutpic.activitys.ColorActivity
import com.seltarel.cutpic.activitys.GoodsActivity
import com.seltarel.cutpic.activitys.MineActivity
import com.seltarel.cutpic.activitys.PortraitActivity
import com.seltarel.cutpic.activitys.PuzzleActivity
import com.seltarel.cutpic.activitys.SudokuActivity
import com.seltarel.cutpic.activitys.login.LoginActivity
import com.seltarel.cutpic.beans.AllBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.net.ServerUrls
import com.seltarel.cutpic.net.retrofitnet.RequestClient
import com.seltarel.cutpic.utils.GlideEg
import com.seltarel.cutpic.utils.JudgeUtils
import com.seltarel.cutpic.utils.PermissionUtils
import com.seltarel.cutpic.utils.RecyUtils
import com.seltarel.cutpic.utils.baserecycler.RecyclerAdapter
import com.seltarel.cutpic.utils.baserecycler.RecyclerViewHolder
import com.seltarel.cutpic.utils.dialog.PopUpDialog
import com.seltarel.english.net.retrofitnet.ObserverResult
import com.seltarel.lib_base.utils.GlideEngine
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.frg_home_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Relies on the synthetic view bindings of frg_home_layout, so views such as recyclerView and the
 * click targets are only usable after the layout has been inflated.
 */
class HomeFragment : BaseFragment() {
    /**
     * Backing data for imgAdapter; tab switches clear and refill this same list in place and then
     * call notifyDataSetChanged.
     */
    private val imgList = arrayListOf<AllBean>()
    private lateinit var imgAdapter: RecyclerAdapter<AllBean>

    /**
     * Pairs by index with puzzleTitleList and puzzleContentList; initDefData walks
     * puzzleImgList.indices, so all three arrays must keep the same length (two here).
     */
    private val puzzleImgList = arrayOf(R.drawable.home_ycpt_img_1, R.drawable.home_ycpt_img_2)

    /**
     * Three drawables matched by index with the three entries of picTitleList in switchData(1).
     */
    private val picImgList = arrayOf(
        R.drawable.home_zphds_img_1,
        R.drawable.home_zphds_img_2,
        R.drawable.home_zphds_img_3
    )
    /**
     * Shown in tab 2 with empty title and content, so only the images appear.
     */
    private val mattingImgList = arrayOf(
        R.drawable.home_znkt_img_1,
        R.drawable.home_znkt_img_2,
        R.drawable.home_znkt_img_3,
        R.drawable.home_znkt_img_4,
    )

    private val puzzleTitleList = arrayOf("长图拼接(纵向）", "长图拼接(水平)")
    private val puzzleContentList = arrayOf("拼竖长图", "拼横长图")

    private val picTitleList = arrayOf(
        "支持毕业证、工作证简历照等多种照片",
        "结婚证、暂住证、保险照片等...",
        "护照、签证、驾驶证等...",
    )


    /**
     * Selected tab: 0 for pinTuClick, 1 for picClick, 2 for cutClick; bindData reads it to hide
     * texts and the item click listener reads it to choose an action.
     */
    private var index = 0

    /**
     * Feature chosen by getPicture and read back in onActivityResult once the picker returns: 1
     * opens PortraitActivity, 2 opens GoodsActivity, 3 uploads the crop and opens
     * BackColorActivity.
     */
    private var function = 0

    /**
     * Stays null until initClick runs, and is set non-cancelable there, so it closes only when
     * code cancels it.
     */
    var loadDialog: Dialog? = null

    override fun getLayoutId() = R.layout.frg_home_layout

    override fun onApiCreate(): Api? = null

    /**
     * initAdapter must come before initDefData, which calls imgAdapter.notifyDataSetChanged and
     * would throw on an uninitialized lateinit; initClick builds loadDialog before any tap can
     * reach it.
     */
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initAdapter()
        initClick()
        initDefData()
    }

    /**
     * Fills tab 0, the only tab whose items carry both a title and a content line; for example,
     * item 0 gets puzzleImgList[0], puzzleTitleList[0] and puzzleContentList[0].
     */
    private fun initDefData() {
        imgList.clear()
        for (i in puzzleImgList.indices) {
            imgList.add(AllBean(puzzleImgList[i], puzzleTitleList[i], puzzleContentList[i]))
        }
        imgAdapter.notifyDataSetChanged()
    }

    private fun initAdapter() {
        // bindData resets both text views to VISIBLE before hiding by tab, because a view hidden
        // for one tab could otherwise stay hidden when its holder is reused after switching back
        // to tab 0.
        imgAdapter = object : RecyclerAdapter<AllBean>(imgList) {
            override fun bindData(holder: RecyclerViewHolder, item: AllBean, position: Int) {
                val img = holder.findViewById<ImageView>(R.id.img)
                val titleTv = holder.findViewById<TextView>(R.id.titleTv)
                val contentTv = holder.findViewById<TextView>(R.id.contentTv)

                img.setImageResource(item.img)
                titleTv.text = item.title
                contentTv.text = item.content

                titleTv.visibility = View.VISIBLE
                contentTv.visibility = View.VISIBLE

                // Tab 1 hides only the content line, since its items are built with empty content;
                // tab 2 hides both lines; tab 0 leaves both visible.
                when (index) {
                    1 -> {
                        contentTv.visibility = View.GONE
                    }
                    2 -> {
                        titleTv.visibility = View.GONE
                        contentTv.visibility = View.GONE
                    }
                }
            }

            override fun getLayoutIdType(viewType: Int) = R.layout.adapter_img

        }

        // Lays the grid out in two columns.
        RecyUtils.setRyLaSpanCount(recyclerView, mContext, 2)
        recyclerView.adapter = imgAdapter

        // The action depends on the tab and the position. In tab 0, position 0 or 1 calls
        // getPictureList(1 or 2). In tab 1, positions 0 to 2 call colorPicSel(1 to 3). In tab 2,
        // every position calls getPicture(2).
        imgAdapter.setOnItemClickListener { _, position ->
            when (index) {
                0 -> {
                    when (position) {
                        0 -> {
                            // Without the permissions this only starts the request, and the picked
                            // action does not run afterwards.
                            if (PermissionUtils.isGranted(*App.mPermission)) {
                                getPictureList(1)
                            } else {
                                getPermission()
                            }
                        }
                        1 -> {
                            if (PermissionUtils.isGranted(*App.mPermission)) {
                                getPictureList(2)
                            } else {
                                getPermission()
                            }
                        }
                    }
                }
                1 -> {
                    when (position) {
                        0 -> {
                            if (PermissionUtils.isGranted(*App.mPermission)) {
                                colorPicSel(1)
                            } else {
                                getPermission()
                            }
                        }
                        1 -> {
                            if (PermissionUtils.isGranted(*App.mPermission)) {
                                colorPicSel(2)
                            } else {
                                getPermission()
                            }
                        }
                        2 -> {
                            if (PermissionUtils.isGranted(*App.mPermission)) {
                                colorPicSel(3)
                            } else {
                                getPermission()
                            }
                        }
                    }
                }
                // Matting tiles ignore the position, so all four open the same single-pick flow,
                // without the JudgeUtils.judge check that goodsClick applies.
                2 -> {
                    if (PermissionUtils.isGranted(*App.mPermission)) {
                        getPicture(2)
                    } else {
                        getPermission()
                    }

                }
            }
        }
    }

    /**
     * Picks one cropped image, uploads it and opens ColorActivity with the stored result. The
     * dialog is shown first and closes on cancel or when the upload ends.
     */
    private fun colorPicSel(type: Int) {
        loadDialog!!.show()
        // Single selection with crop and compression on; isReturnEmpty(false) means the picker
        // does not return an empty list.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//横屏 or 竖屏
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(10)
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // With maxSelectNum(1) this loop normally runs once; cutPath is read because
                    // cropping is enabled, and the `!!` throws if an entry is null.
                    for (media in result) {
                        val file = File(media!!.cutPath)
                        val requestBody =
                            RequestBody.create(MediaType.parse("image/*"), file)
                        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)

                        // The upload is subscribed on the io scheduler and observed on the main
                        // thread, so onResult and onError already run on the UI thread.
                        RequestClient.getUrlApiInstance(ServerUrls.matting)
                            .getGoodsImg(part)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : ObserverResult<String>() {
                                override fun onResult(result: String) {

                                    // Runs in the fragment's lifecycleScope; the response is
                                    // stored in the same "bitmap"/"bitmap_key" slot as the
                                    // feature-3 path, and ColorActivity gets the item's type (1 to
                                    // 3).
                                    lifecycleScope.launch(Dispatchers.Main) {
                                        loadDialog!!.cancel()
                                        SPUtil.save(mContext, "bitmap", "bitmap_key", result)
                                        ColorActivity.startActivity(mContext, type)
                                    }
                                }

                                // Only closes the dialog; no activity opens and nothing is saved.
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    loadDialog!!.cancel()
                                }
                            })
                    }

                }

                // the loading dialog is not cancelable, so close it when picking is aborted
                override fun onCancel() {
                    loadDialog?.cancel()
                }
            })
    }


    private fun initClick() {
        // Built once per view creation with popup_load centered; the non-cancelable flag keeps a
        // back press from hiding it during uploads.
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)
        loadDialog!!.setCancelable(false)
        perSionCutClick.setOnClickListener {
            if (PermissionUtils.isGranted(*App.mPermission)) {
                // Goes on only when JudgeUtils.judge returns true; otherwise the tap does nothing
                // further here.
                if (JudgeUtils.judge(mContext))
                    getPicture(1)
            } else {
                getPermission()
            }
        }

        goodsClick.setOnClickListener {
            if (PermissionUtils.isGranted(*App.mPermission)) {
                if (JudgeUtils.judge(mContext))
                    getPicture(2)
            } else {
                getPermission()
            }
        }

        colorClick.setOnClickListener {
            if (PermissionUtils.isGranted(*App.mPermission)) {
                if (JudgeUtils.judge(mContext))
                    getPicture(3)
            } else {
                getPermission()
            }
        }


        // A null or blank stored token sends the user to LoginActivity instead of MineActivity.
        mineClick.setOnClickListener {
            val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
            if (token.isNullOrBlank()) {
                LoginActivity.startActivity(mContext)
            } else {
                MineActivity.startActivity(mContext)
            }
        }

        // Needs only the permission check, with no JudgeUtils.judge gate.
        sudokuClick.setOnClickListener {
            if (PermissionUtils.isGranted(*App.mPermission)) {
                SudokuActivity.startActivity(mContext)
            } else {
                getPermission()
            }
        }

        puzzleClick.setOnClickListener {
            if (PermissionUtils.isGranted(*App.mPermission)) {
                // EasyPhotos album without the original-image option, allowing up to nine photos;
                // once they are picked, the puzzle editor starts with output under App.outPutPath
                // and request code 103.
                val easyPhotos = EasyPhotos.createAlbum(
                    activity, false, GlideEg.getInstance()
                )
                easyPhotos.setCount(9)
                    .setPuzzleMenu(false)
                    .setFileProviderAuthority("com.seltarel.camera.fileProvider")
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                            // onActivityResult below handles only request code 200, so the result
                            // for code 103 goes only to super.
                            EasyPhotos.startPuzzleWithPhotos(
                                activity,
                                photos,
                                App.outPutPath, "AlbumBuilder", 103, false, GlideEg.getInstance()
                            )
                        }
                    })
            } else {
                getPermission()
            }
        }

        // Each tab sets index before reloading data, so the bindData calls triggered by
        // notifyDataSetChanged already see the new tab.
        pinTuClick.setOnClickListener {
            setDefView(pinTuClick)
            index = 0
            initDefData()
        }

        picClick.setOnClickListener {
            setDefView(picClick)
            index = 1
            switchData(1)
        }

        cutClick.setOnClickListener {
            setDefView(cutClick)
            index = 2
            switchData(2)
        }

    }

    /**
     * The parameter shadows the field, and the callers pass the same value; any value other than 1
     * or 2 leaves the grid empty, because tab 0 is filled by initDefData instead.
     */
    private fun switchData(index: Int) {
        imgList.clear()
        if (index == 1) {
            for (i in picImgList.indices) {
                imgList.add(AllBean(picImgList[i], picTitleList[i], ""))
            }
        } else if (index == 2) {
            for (i in mattingImgList.indices) {
                imgList.add(AllBean(mattingImgList[i], "", ""))
            }
        }

        imgAdapter.notifyDataSetChanged()
    }

    /**
     * Marks the chosen tab by raising it to elevation 2 while the other two drop to 0.
     */
    private fun setDefView(radioButton: RadioButton) {
        pinTuClick.elevation = 0f
        picClick.elevation = 0f
        cutClick.elevation = 0f

        radioButton.elevation = 2f
    }

    private fun getPicture(function: Int) {
        // Saved before the picker opens because the result arrives later in onActivityResult,
        // which has no other way to know which feature asked.
        this.function = function
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isCamera(false)// 是否显示拍照按钮
            .isEnableCrop(true)
            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(200)
    }


    /**
     * Multi-select of up to nine cropped images for PuzzleActivity; type passes through unchanged
     * from the grid position (1 or 2).
     */
    private fun getPictureList(type: Int) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)
            .maxSelectNum(9)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//横屏 or 竖屏
            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE or PictureConfig.SINGLE
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .isEnableCrop(true)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(10)
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    val list = arrayListOf<String>()

                    for (media in result) {
                        // Collects cutPath values, and the `!!` throws on a null entry.
                        list.add(media!!.cutPath)
                    }
                    // Passes the list as its toString form, for example two crops /x/a.jpg and
                    // /x/b.jpg become "[/x/a.jpg, /x/b.jpg]".
                    PuzzleActivity.startActivity(mContext, list.toString(), type)
                }

                // Cancelling leaves no state to undo, since no dialog was shown.
                override fun onCancel() {}
            })
    }

    /**
     * Reacts only to RESULT_OK with request code 200 (from getPicture); every other combination
     * stops after super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                200 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        // Writes the "tryout" flag as "1" for each returned media, before
                        // branching on the feature.
                        SPUtil.save(mContext, "tryout", "tryout_key", "1")
                        // For features 1 and 2 the dialog is cancelled right after being shown, so
                        // it stays up only for feature 3.
                        loadDialog!!.show()
                        when (function) {

                            1 -> {
                                loadDialog!!.cancel()
                                PortraitActivity.startActivity(mContext, media.cutPath)
                            }

                            2 -> {
                                loadDialog!!.cancel()
                                GoodsActivity.startActivity(mContext, media.cutPath)

                            }

                            // Feature 3 uploads the cropped file as multipart field "file". The
                            // dialog stays up until the response is saved and BackColorActivity
                            // opens, or the upload fails.
                            3 -> {
                                val file = File(media!!.cutPath)
                                val requestBody =
                                    RequestBody.create(MediaType.parse("image/*"), file)
                                val part =
                                    MultipartBody.Part.createFormData("file", file.name, requestBody)

                                // The upload matches colorPicSel's, except the result opens
                                // BackColorActivity with the argument "1".
                                RequestClient.getUrlApiInstance(ServerUrls.matting)
                                    .getGoodsImg(part)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : ObserverResult<String>() {
                                        override fun onResult(result: String) {
                                            lifecycleScope.launch(Dispatchers.Main) {
                                                loadDialog!!.cancel()
                                                SPUtil.save(
                                                    mContext,
                                                    "bitmap",
                                                    "bitmap_key",
                                                    result
                                                )
                                                BackColorActivity.startActivity(mContext, "1")
                                            }
                                        }

                                        override fun onError(e: Throwable) {
                                            super.onError(e)
                                            loadDialog!!.cancel()
                                        }
                                    })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 如果没有给予访问权限获取则需要申请权限
     */
    fun getPermission() {
        // Requests the permissions only when some are missing; onGranted is empty, so granting
        // does not resume the action that asked.
        if (!PermissionUtils.isGranted(*App.mPermission)) {
            val permissions = PermissionUtils.permission(*App.mPermission)
            permissions.callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {

                }

                override fun onDenied() {
                    // Shown when the request is denied; the feature stays unavailable until the
                    // user grants the permissions and taps again.
                    ToastUtil.showShort(mContext, "您没有给予必要权限,功能无法使用")
                }
            })
            permissions.request()
        }
    }
}
