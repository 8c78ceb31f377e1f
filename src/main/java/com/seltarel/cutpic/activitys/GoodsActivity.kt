/*
 * Shows a picked image, lets the user send it to a matting server to cut out the subject, and then
 * either save the shown layout to the gallery or go on to background editing. The image path
 * arrives in the "IMG" extra, initView decodes it and builds the load and save dialogs, and
 * initData wires the toolbar buttons. getCutImg uploads the file, keeps the raw reply, and decodes
 * the returned base64 image into bitmap before setting cutOk. The "next" button proceeds at once
 * when cutOk is set; otherwise it sets nextAfterCut so the cut's result handler proceeds once the
 * image arrives.
 */
package com.seltarel.cutpic.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.beans.GoodsBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.net.ServerUrls
import com.seltarel.cutpic.net.retrofitnet.RequestClient
import com.seltarel.cutpic.utils.BitmapUtils
import com.seltarel.cutpic.utils.SaveUtils
import com.seltarel.cutpic.utils.dialog.PopUpDialog
import com.seltarel.english.net.retrofitnet.ObserverResult
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.act_goods_layout.*
import kotlinx.android.synthetic.main.popup_save.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class GoodsActivity : BaseActivity() {
    private var file: File? = null

    var bitmap: Bitmap? = null
    private var saveDialog: Dialog? = null                                              //保存并导出弹框

    companion object {
        /**
         * img must be a readable local file path, because initView loads it with Glide, decodes it
         * and wraps it in a File for upload.
         */
        fun startActivity(context: Context,img:String) {
            val intent = Intent(context, GoodsActivity::class.java)
            intent.putExtra("IMG",img)
            context.startActivity(intent)
        }
    }
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    override fun getLayoutId(): Int = R.layout.act_goods_layout

    private fun initView(){
        ImmersionBar.with(this).init()
        setStatusBar()

        val imgPath = intent.getStringExtra("IMG")
        Glide.with(mContext).load(imgPath).into(imgView)

        // bitmap holds the original picture until a successful cut replaces it with the decoded
        // result.
        bitmap = BitmapFactory.decodeFile(imgPath)
        file = File(imgPath)                    //图片路径

        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)  //弹框实例化
        saveDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_save, Gravity.CENTER)

        // The loading dialog can't be dismissed by the user, so it stays up until a cut result or
        // error closes it.
        loadDialog!!.setCancelable(false)

        saveDialog!!.cancelClick.setOnClickListener {
            saveDialog!!.cancel()
        }

        //保存到相册
        saveDialog!!.saveClick.setOnClickListener {
            // What gets saved is whatever imgLayout currently draws, so it is the cut image only
            // if a cut has finished; the file name is the current time in milliseconds.
            lifecycleScope.launch((Dispatchers.IO)){
                val viewBitmap = SaveUtils.getViewBitmap(imgLayout)
                SaveUtils.savePhotoToSDCard(mContext, viewBitmap, outPutPath, System.currentTimeMillis().toString())
                // The toast and finish run on the main thread.
                lifecycleScope.launch((Dispatchers.Main)){
                    ToastUtil.showShort(mContext,"已保存至相册")
                    finish()
                }
            }
        }

        //抠图后进入背景编辑
        saveDialog!!.nextClick.setOnClickListener {
            loadDialog!!.show()
            // With the cut already done, this opens the background editor and falls through to
            // close the dialog and finish.
            if(cutOk){
                bitmapToByte()
            }else{
                // Goes on from getCutImg's result handler once the cut has arrived.
                nextAfterCut = true
                getCutImg()
                return@setOnClickListener
            }
            loadDialog!!.cancel()
            finish()
        }
    }

    private fun initData(){
        backClick.setOnClickListener { finish() }

        exportClick.setOnClickListener { saveDialog!!.show() }

        segmentClick.setOnClickListener {
            loadDialog!!.show()
            getCutImg()
        }
    }


    fun bitmapToByte(){
        // Only the fixed string "1" is passed; the cut image itself is not put in the intent.
        BackGroundActivity.startActivity(mContext,"1")
    }


    /**
     * Set only on the main thread after a successful cut, and never cleared afterwards.
     */
    var cutOk = false
    private var nextAfterCut = false

    fun getCutImg(){
        lifecycleScope.launch((Dispatchers.IO)){
            // file is set in initView, so this must not run before it; the part is sent under the
            // form field name "file".
            val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file!!)
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file!!.name, requestFile)
            RequestClient.getUrlApiInstance(ServerUrls.matting).getGoodsImg(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ObserverResult<String>() {
                        override fun onResult(result: String) {
                            val bean = Gson().fromJson(result, GoodsBean::class.java)
                            // Keeps the whole JSON reply, not just the image, under the names
                            // "bitmap" and "bitmap_key".
                            SPUtil.save(mContext,"bitmap","bitmap_key",result)
                            bitmap = BitmapUtils.decodeBase64(bean.data.imageBase64)
                            lifecycleScope.launch(Dispatchers.Main) {
                                imgView.setImageBitmap(bitmap)
                                cutOk = true
                                // When "next" started this cut, the editor opens and this screen
                                // finishes; the lines below still run on the finishing activity.
                                if (nextAfterCut) { bitmapToByte(); finish() }
                                segmentClick.visibility = View.GONE
                                loadDialog!!.dismiss()
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Clearing the flag stops a later cut started by segmentClick from
                            // jumping to the editor.
                            nextAfterCut = false
                            loadDialog!!.dismiss()
                        }
                    })
        }
    }



    var loadDialog: Dialog? = null
    /**
     * Saved photos go to DCIM/Camera under the external storage root.
     */
    var outPutPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"          //导出后输出的文件路径
    private var jsonStr = ""

    /**
     * Dismisses both dialogs so neither outlives the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadDialog?.dismiss()
        saveDialog?.dismiss()
    }

}
