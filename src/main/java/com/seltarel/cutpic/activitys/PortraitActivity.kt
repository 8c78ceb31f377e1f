/*
 * Shows a picture given by file path, detects faces on the device, and lets the user send it to a
 * remote body-segmentation service, then save the screen or pass the result on for background
 * editing. initView decodes the file, base64-encodes a size-capped copy into ecode, counts faces
 * into nFace and requests an access token into duBean. getRequestImg later posts ecode with that
 * token, replaces bitmap with the returned foreground and sets cutOk. The save dialog's buttons
 * read this shared state, and every network callback switches to the main thread through
 * lifecycleScope before it touches views or dialogs.
 */
package com.seltarel.cutpic.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.FaceDetector
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.apkfuns.logutils.LogUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.beans.BdRequestBean
import com.seltarel.cutpic.beans.ResultImgBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.net.ServerUrls
import com.seltarel.cutpic.utils.BitmapUtils
import com.seltarel.cutpic.utils.SaveUtils
import com.seltarel.cutpic.utils.dialog.PopUpDialog
import com.seltarel.lib_base.utils.ToastUtil

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.act_portrait_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class PortraitActivity : BaseActivity() {

    private var saveDialog: Dialog? = null
    private var imgUrl: String = ""
    private var okHttpClient: OkHttpClient? = null
    var duBean: BdRequestBean? = null
    var duImgBean: ResultImgBean? = null
    /**
     * Base64 of the scaled bitmap, filled by initView's IO coroutine and posted as the image by
     * getRequestImg.
     */
    private var ecode: String = ""
    private var faceDetector: FaceDetector? = null
    private var face: Array<FaceDetector.Face?>? = null
    /**
     * Count returned by findFaces; the segment button only starts a request when it is at least
     * one.
     */
    private var nFace: Int = 0
    var bitmap: Bitmap? = null
    /**
     * Becomes true on the main thread once bitmap holds the segmented foreground instead of the
     * original picture.
     */
    var cutOk = false
    /**
     * Set when the user taps next before segmentation has run; the success handler then forwards
     * the result and closes, and the failure handler clears it so a later segmentation does not
     * forward on its own.
     */
    private var nextAfterCut = false
    var outPutPath =
        Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera" //输出到相册目录
    var loadDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_portrait_layout
    }

    companion object {
        /**
         * The IMG extra must be a file path, because initView reads it with
         * BitmapFactory.decodeFile.
         */
        fun startActivity(context: Context, img: String) {
            val mIntent = Intent(context, PortraitActivity::class.java)
            mIntent.putExtra("IMG", img)
            context.startActivity(mIntent)
        }

    }

    override fun onApiCreate(): Api? {
        return null
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initDialog()
        initView()
        initClick()
    }


    /**
     * Runs before initView, which shows loadDialog while the first requests are in flight.
     */
    private fun initDialog() {
        loadDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_load, Gravity.CENTER)
        loadDialog!!.setCancelable(false)
        saveDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_save, Gravity.CENTER)
        saveDialog!!.findViewById<TextView>(R.id.saveClick).setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) {  // 程序在IO线程启动了协程
                // Captures the layout as drawn, so the saved file matches what is on screen,
                // whether original or segmented.
                val viewBitmap =
                    SaveUtils.getViewBitmap(this@PortraitActivity.findViewById<LinearLayout>(R.id.imgLayout))

                SaveUtils.savePhotoToSDCard(
                    mContext, viewBitmap,
                    outPutPath, System.currentTimeMillis().toString()
                )

                // The toast and finish must run on the main thread, so they are posted back from
                // the IO coroutine.
                lifecycleScope.launch(Dispatchers.Main) {    // 继续在Main线程启动协程
                    ToastUtil.showShort(mContext, "已保存至相册")
                    finish()
                }
            }

        }
        saveDialog!!.findViewById<TextView>(R.id.nextClick).setOnClickListener {
            loadDialog!!.show()
            // When cutOk is set, bitmap already holds the segmented foreground, so it is passed on
            // directly; otherwise getRequestImg's result handler passes it on once it arrives.
            if (cutOk) {
                bitmapToByte()
            } else {
                nextAfterCut = true
                getRequestImg()
                return@setOnClickListener
            }
            loadDialog!!.cancel()
            finish()
        }
        saveDialog!!.findViewById<TextView>(R.id.cancelClick).setOnClickListener {
            saveDialog!!.cancel()
        }
    }

    /**
     * Encodes as PNG, which is lossless and keeps the transparency of a cut-out foreground, then
     * hands the whole image to BackGroundActivity as a byte array in the intent.
     */
    fun bitmapToByte() {
        val stream = ByteArrayOutputStream()
        bitmap!!.compress(
            Bitmap.CompressFormat.PNG, 100,
            stream
        ) //转换为PNG图片格式，质量为100%
        val byteArray: ByteArray = stream.toByteArray()
        BackGroundActivity.startActivity(mContext, byteArray)
        saveDialog!!.cancel()
    }


    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        imgUrl = intent.getStringExtra("IMG").toString()
        bitmap = BitmapFactory.decodeFile(imgUrl)
        // If the file cannot be decoded, nothing is shown and no token is requested; nFace stays
        // 0, so the segment button only shows its toast.
        if (bitmap == null) {
            return
        }
        loadDialog?.show()
        lifecycleScope.launch(Dispatchers.IO) {
            var width = bitmap!!.width
            var height = bitmap!!.height
            // Each side is capped on its own, so a 5000 by 3000 picture is scaled to 4095 by 3000
            // before encoding.
            if (width > 4096) {
                width = 4095
            }
            if (height > 4096) {
                height = 4095
            }
            val scaledBitmap = BitmapUtils.scale(bitmap!!, width, height)
            ecode = BitmapUtils.base64EnCode(scaledBitmap)
            // Android's FaceDetector only accepts RGB_565 bitmaps, so detection runs on this
            // converted copy while the original bitmap is kept for display.
            val mBitmap: Bitmap? = bitmap?.copy(Bitmap.Config.RGB_565, true)
            // The detector is sized to the picture and allows up to 20 faces, matching the 20-slot
            // array below.
            faceDetector = bitmap?.let { FaceDetector(it.width, it.height, 20) }
            // 定义人脸数组
            face = arrayOfNulls(20)
            // 检测人脸
            nFace = faceDetector!!.findFaces(mBitmap, face)

            okHttpClient = OkHttpClient()
            val body = FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", "YOUR_CLIENT_ID")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build()
            val request = Request.Builder()
                .post(body)
                .url("${ServerUrls.baidu}/oauth/2.0/token")
                .build()
            okHttpClient
                ?.newCall(request)
                ?.enqueue(object : Callback {

                    override fun onFailure(call: Call, e: IOException) {
                        LogUtils.e("e=====" + e.message)
                        // Without a token the picture is still shown; segmentation then fails.
                        lifecycleScope.launch(Dispatchers.Main) {
                            imgView.setImageBitmap(bitmap)
                            loadDialog?.dismiss()
                        }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        val gson = Gson()
                        // The body can be read only once; the parsed access_token is later placed
                        // in the segmentation URL.
                        duBean = gson.fromJson(response.body()?.string(), BdRequestBean::class.java)
                        LogUtils.e("duBean=====$duBean")
                        // The image is shown and the loading dialog closed only once the token
                        // request has ended (onFailure does the same).
                        lifecycleScope.launch(Dispatchers.Main) {    // 继续在Main线程启动协程
                            imgView.setImageBitmap(bitmap)
                            loadDialog?.dismiss()
                        }
                    }
                })
        }
    }

    private fun initClick() {
        backClick.setOnClickListener {
            finish()
        }
        exportClick.setOnClickListener {
            saveDialog!!.show()
        }
        segmentClick.setOnClickListener {
            // nFace is set by the background coroutine, so a tap before detection finishes still
            // finds 0 and shows the toast.
            if (nFace >= 1) {
                getRequestImg()
            } else {
                ToastUtil.showShort(mContext, "未检测到人像..")
            }
        }
    }

    fun getRequestImg() {
        loadDialog?.show()
        lifecycleScope.launch(Dispatchers.IO) {
            val body = FormBody.Builder()
                .add("image", ecode)
                .add("type", "foreground")
                .build()

            val request = Request.Builder()
                .post(body)
                .url("${ServerUrls.baidu}/rest/2.0/image-classify/v1/body_seg?access_token=${duBean?.access_token}")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build()

            okHttpClient
                ?.newCall(request)
                ?.enqueue(object : Callback {

                    // Also reached from onResponse when the answer has no foreground, so both
                    // failure paths reset nextAfterCut and close the loading dialog.
                    override fun onFailure(call: Call, e: IOException) {
                        LogUtils.e("e=====" + e.message)
                        lifecycleScope.launch(Dispatchers.Main) {
                            nextAfterCut = false
                            loadDialog?.cancel()
                        }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = response.body()?.string()
                        val gson = Gson()
                        duImgBean = gson.fromJson(responseBody, ResultImgBean::class.java)
                        // An error answer (such as an invalid token) has no foreground.
                        if (duImgBean?.foreground == null) return onFailure(call, IOException(responseBody))
                        // The decoded foreground replaces the original bitmap, so later saves and
                        // bitmapToByte use the cut-out picture.
                        bitmap = BitmapUtils.decodeBase64(duImgBean?.foreground)
                        lifecycleScope.launch(Dispatchers.Main) {    // 继续在Main线程启动协程
                            cutOk = true
                            // The result is forwarded before finish so BackGroundActivity starts
                            // from this context with the new bitmap.
                            if (nextAfterCut) { bitmapToByte(); finish() }
                            segmentClick.visibility = View.GONE
                            imgView.setImageBitmap(bitmap)
                            loadDialog?.cancel()
                        }
                    }
                })
        }

    }

    /**
     * Dismisses both dialogs so neither window outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadDialog?.dismiss()
        saveDialog?.dismiss()
        loadDialog = null

    }
}
