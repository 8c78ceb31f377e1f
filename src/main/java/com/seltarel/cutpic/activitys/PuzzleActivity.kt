/*
 * Shows the images named in the launch intent stacked either vertically or side by side, then
 * saves the whole stack as one picture. The companion startActivity packs the image-list string
 * and a type flag into the intent. initView reads them, hides the scroll container for the other
 * orientation, fills the matching LinearLayout with Glide-loaded ImageViews, and wires the export
 * and back buttons. Export captures the filled layout as a bitmap on the main thread, writes it on
 * the IO dispatcher, then returns to the main thread to show a toast and close the screen.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.tools.ToastUtils
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.SaveUtils
import kotlinx.android.synthetic.main.act_puzzle_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PuzzleActivity : BaseActivity() {

    /**
     * A value of 1 fills verticalLayout and hides horizontalScroll; any other value, including the
     * default 0, fills horizontalLayout and hides nestedScroll.
     */
    private var type = 0

    override fun getLayoutId(): Int = R.layout.act_puzzle_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        // The !! throws if the activity is started without "IMG"; the companion startActivity
        // always sets it.
        val imgUrl: String = intent.getStringExtra("IMG")!!
        type = intent.getIntExtra("TYPE", 0)
        // "IMG" carries a list in its "[a, b, c]" string form
        val urlList =
            imgUrl.replace("[", "").replace("]", "").replace(" ", "").split(",")

        if(type == 1){
            horizontalScroll.visibility = View.GONE
        }else{
            nestedScroll.visibility = View.GONE
        }

        // For example, "[a.jpg, b.jpg]" becomes ["a.jpg", "b.jpg"], giving one ImageView per entry
        // in list order; "[]" becomes a single empty string, so one ImageView is still added.
        for (url in urlList) {
            val imageView = ImageView(mContext)

            if(type == 1) {
                Glide.with(mContext).load(url).into(imageView)
                imageView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // With wrap-content sizes, adjustViewBounds lets each view resize to keep its
                // image's aspect ratio.
                imageView.adjustViewBounds = true

                verticalLayout.addView(imageView)
            }else{
                Glide.with(mContext).load(url).into(imageView)
                val para = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // In the horizontal row, centre gravity lines up images of different heights on a
                // common centre.
                para.gravity = Gravity.CENTER
                imageView.layoutParams = para
                imageView.adjustViewBounds = true

                horizontalLayout.addView(imageView)
            }
        }

        exportClick.setOnClickListener {
            // The bitmap is taken before the coroutine starts because views must be drawn on the
            // main thread; it shows the layout as it is at the moment of the click.
            val bitmap = if(type == 1){
                SaveUtils.getViewBitmap(verticalLayout)
            }else{
                SaveUtils.getViewBitmap(horizontalLayout)
            }

            lifecycleScope.launch(Dispatchers.IO) {
                // The current time in milliseconds is used as the file name, so exports made at
                // different moments get different names.
                SaveUtils.savePhotoToSDCard(mContext, bitmap, App.outPutPath, System.currentTimeMillis().toString())

                // The toast and finish() must run on the main thread, so a second launch switches
                // back after the save returns.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtils.s(mContext, "图片已保存至相册")
                    finish()
                }
            }
        }

        backClick.setOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * imgList must use the list toString form, such as "[a, b]", which initView strips and
         * splits; type picks the layout as described for the type field.
         */
        fun startActivity(context: Context, imgList: String, type: Int) {
            context.startActivity(
                Intent(context, PuzzleActivity::class.java)
                    .putExtra("IMG", imgList)
                    .putExtra("TYPE", type)
            )
        }
    }
}
