/*
 * Shows a cut-out image, decoded from JSON stored in SPUtil, over one of three backgrounds picked
 * by the launch extra, and exports the composed layout as a photo. startActivity puts the "TYPE"
 * extra, which initView reads to choose the background before it loads the image. A click on
 * exportClick renders imgLayout and saves it on the IO dispatcher. It then switches to Main to
 * show a toast and close.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.beans.GoodsBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.BitmapUtils
import com.seltarel.cutpic.utils.SaveUtils
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.act_color_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ColorActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context, type: Int){
            context.startActivity(Intent(context, ColorActivity::class.java).apply {
                putExtra("TYPE", type)
            })
        }
    }


    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()
        // Only 1, 2 and 3 set a background; any other value, including the default 0 when no extra
        // is present, keeps the layout's own background.
        when (intent.getIntExtra("TYPE", 0)){
            1 -> {
                saveLayout.setBackgroundResource(R.drawable.blue_color)
            }
            2 -> {
                saveLayout.setBackgroundResource(R.drawable.red_color)
            }
            3 -> {
                saveLayout.setBackgroundResource(R.drawable.white_color)
            }
        }
        val str = SPUtil.getString(mContext, "bitmap", "bitmap_key")
        val goodsBean = Gson().fromJson(str, GoodsBean::class.java)
        val bitmap = BitmapUtils.decodeBase64(goodsBean.data.imageBase64)
        val output = ByteArrayOutputStream()
        // The decoded bitmap is encoded as PNG and read back through getPicFromBytes. PNG is
        // lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        val fullPhoto = getPicFromBytes(output.toByteArray(), null)
        imageView.setImageBitmap(fullPhoto!!)
        exportClick.setOnClickListener {
            // Turned off before the capture, so imgLayout is rendered with the image view in its
            // non-editable state.
            imageView.setEditable(false)
            // Render and save off the main thread, then report back on the main thread
            lifecycleScope.launch(Dispatchers.IO) {
                val viewBitmap = SaveUtils.getViewBitmap(imgLayout)
                // The file name is the current time in milliseconds, so exports made in different
                // milliseconds get distinct names.
                SaveUtils.savePhotoToSDCard(mContext, viewBitmap, App.outPutPath, System.currentTimeMillis().toString())
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "已保存至相册")
                    finish()
                }
            }
        }
        backClick.setOnClickListener { finish() }
    }

    /**
     * Returns null only when bytes is null; otherwise it gives back whatever BitmapFactory
     * decodes, using opts when they are supplied.
     */
    private fun getPicFromBytes(bytes: ByteArray?, opts: BitmapFactory.Options?): Bitmap? {
        if (bytes != null) {
            if (null != opts) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            } else return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.act_color_layout
    }

    override fun onApiCreate(): Api? {
        return null
    }
}
