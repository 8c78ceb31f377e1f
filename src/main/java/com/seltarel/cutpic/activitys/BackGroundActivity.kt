/*
 * Lets the user place a cut-out image over a chosen background and save the result as a photo. The
 * image arrives either as raw bytes in the BITMAP extra or, when the JSON extra is non-blank, as
 * base64 inside a GoodsBean read from shared preferences. A five-tab TabLayout picks a category,
 * and each selection rebuilds backGrList through initData. A horizontal RecyclerView shows that
 * list, and tapping an entry sets the image layout's background to that drawable or color. Export
 * captures the layout on the IO dispatcher, writes it to outPutPath, then returns to the main
 * thread to show a toast and close.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.seltarel.cutpic.R
import com.seltarel.cutpic.beans.BackgrBean
import com.seltarel.cutpic.beans.GoodsBean
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.BitmapUtils
import com.seltarel.cutpic.utils.RecyUtils
import com.seltarel.cutpic.utils.SaveUtils
import com.seltarel.cutpic.utils.baserecycler.RecyclerAdapter
import com.seltarel.cutpic.utils.baserecycler.RecyclerViewHolder
import com.seltarel.cutpic.views.SingleTouchView
import com.seltarel.lib_base.utils.SPUtil
import com.seltarel.lib_base.utils.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackGroundActivity : BaseActivity() {


    /**
     * Created in initView, so initView must run before any initData call, because initData
     * notifies this adapter.
     */
    private lateinit var backGrAdapter: RecyclerAdapter<BackgrBean>

    /**
     * Selected tab position; initData and the adapter's bind and click code all read it to decide
     * whether entries are colors (position 2) or drawables (any other position).
     */
    private var itemIndex = 0
    /**
     * The adapter is built on this same list instance, so the list is changed in place and never
     * replaced.
     */
    private val backGrList = arrayListOf<BackgrBean>()
    /**
     * Editable state of the SingleTouchView, flipped on each tap of the image layout; it starts as
     * true.
     */
    private var isEnd = true

    /**
     * Drawable ids for tab position 0 (20 entries).
     */
    private val hotArr = arrayOf(
        R.drawable.bg_image01,R.drawable.bg_image02,R.drawable.bg_image03,R.drawable.bg_image04,
        R.drawable.bg_image05,R.drawable.bg_image06,R.drawable.bg_image07,R.drawable.bg_image08,
        R.drawable.bg_image09,R.drawable.bg_image10,R.drawable.bg_image11,R.drawable.bg_image12,
        R.drawable.bg_image13,R.drawable.bg_image14,R.drawable.bg_image15,R.drawable.bg_image16,
        R.drawable.bg_image17,R.drawable.bg_image18,R.drawable.bg_image19,R.drawable.bg_image20)
    /**
     * Drawable ids for tab position 1.
     */
    private val prospectArr = arrayOf(
        R.drawable.bg_image21,R.drawable.bg_image22,R.drawable.bg_image23,R.drawable.bg_image24,
        R.drawable.bg_image25,R.drawable.bg_image26,R.drawable.bg_image27,R.drawable.bg_image28,
        R.drawable.bg_image29,R.drawable.bg_image30,R.drawable.bg_image31,R.drawable.bg_image32,
        R.drawable.bg_image33,R.drawable.bg_image34,R.drawable.bg_image35,R.drawable.bg_image36,
        R.drawable.bg_image37,R.drawable.bg_image38,R.drawable.bg_image39,R.drawable.bg_image40)

    /**
     * Drawable ids for tab position 4.
     */
    private val sceneryArr = arrayOf(
        R.drawable.bg_image41,R.drawable.bg_image42,R.drawable.bg_image43,R.drawable.bg_image44,R.drawable.bg_image45,
        R.drawable.bg_image46,R.drawable.bg_image47,R.drawable.bg_image48,R.drawable.bg_image49,R.drawable.bg_image50,
        R.drawable.bg_image51,R.drawable.bg_image52,R.drawable.bg_image53,R.drawable.bg_image54,R.drawable.bg_image55,
        R.drawable.bg_image56,R.drawable.bg_image57,R.drawable.bg_image58,R.drawable.bg_image59,R.drawable.bg_image60)
    /**
     * Drawable ids for tab position 3 (19 entries).
     */
    private val newestArr = arrayOf(
        R.drawable.bg_image61,R.drawable.bg_image62,R.drawable.bg_image63,R.drawable.bg_image64,R.drawable.bg_image65,
        R.drawable.bg_image66,R.drawable.bg_image67,R.drawable.bg_image68,R.drawable.bg_image69,R.drawable.bg_image70,
        R.drawable.bg_image71,R.drawable.bg_image72,R.drawable.bg_image73,R.drawable.bg_image74,R.drawable.bg_image75,
        R.drawable.bg_image76,R.drawable.bg_image77,R.drawable.bg_image78,R.drawable.bg_image79)
    /**
     * The ten colors for tab position 2; each is an ARGB int used directly as a background color.
     */
    private val colorList = arrayOf(
        Color.WHITE, Color.BLACK, Color.BLUE,
        Color.GRAY, Color.GREEN, Color.RED,
        Color.YELLOW, Color.MAGENTA, Color.CYAN,
        Color.LTGRAY
    )
    override fun onApiCreate() = Api(mContext)

    override fun getLayoutId() = R.layout.act_background_layout

    /**
     * The tab listener is attached after the tabs are added, so the first list comes from this
     * explicit initData call with itemIndex 0.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData(itemIndex)
    }

    /**
     * Each entry gets exactly one of img or color, and the adapter's !! accesses depend on that. A
     * position outside 0 to 4 leaves the list empty.
     */
    private fun initData(itemIndex: Int) {

        backGrList.clear()
        backGrAdapter.notifyDataSetChanged()

        if (itemIndex == 0) {
            hotArr.forEach {
                backGrList.add(BackgrBean(it, null))
            }
        } else if (itemIndex == 1) {
            prospectArr.forEach {
                backGrList.add(BackgrBean(it, null))
            }
        }else if(itemIndex==2){
            colorList.forEach {
                backGrList.add(BackgrBean(null,it))
            }
        }else if(itemIndex==3){
            newestArr.forEach {
                backGrList.add(BackgrBean(it,null))
            }
        }else if(itemIndex==4){
            sceneryArr.forEach{
                backGrList.add(BackgrBean(it,null))
            }
        }

        // The earlier notify reported the emptied list; this one reports the refilled contents.
        backGrAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        // The JSON extra's text is only tested for blankness here; the image itself is read from
        // preferences.
        val imgJson = intent.getStringExtra("JSON")
        if (imgJson == null || imgJson.isBlank()) {
            // A missing BITMAP extra makes getPicFromBytes return null, which the !! on the next
            // line turns into a NullPointerException.
            val cutBitmap =
                getPicFromBytes(intent.getByteArrayExtra("BITMAP"), null)
            findViewById<SingleTouchView>(R.id.imageView).setImageBitmap(cutBitmap!!)

        } else {
            val bitmap = SPUtil.getString(mContext, "bitmap", "bitmap_key")
            val bean = Gson().fromJson(bitmap, GoodsBean::class.java)
            // The bitmap shown comes from the stored bean's data.imageBase64 field.
            val decode = BitmapUtils.decodeBase64(bean.data.imageBase64)

            findViewById<SingleTouchView>(R.id.imageView).setImageBitmap(decode)
        }
        findViewById<ConstraintLayout>(R.id.imgLayout).setOnClickListener{
            isEnd=!isEnd
            findViewById<SingleTouchView>(R.id.imageView).setEditable(isEnd)
        }
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        // Editing is switched off before the capture, so the saved picture shows the view in its
        // non-editable state.
        findViewById<ImageView>(R.id.exportClick).setOnClickListener {
            // 导出
            findViewById<SingleTouchView>(R.id.imageView).setEditable(false)
            lifecycleScope.launch(Dispatchers.IO) {
                // The whole imgLayout is captured, so the chosen background behind the cut-out is
                // saved too.
                val bitmap = SaveUtils.getViewBitmap(findViewById<ConstraintLayout>(R.id.imgLayout))
                // The current time in milliseconds is the file name, so exports only share a name
                // if they happen in the same millisecond.
                SaveUtils.savePhotoToSDCard(
                    mContext, bitmap, outPutPath, System.currentTimeMillis().toString()
                )
                // The toast and finish run on the main thread, hence the switch back from IO.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "已保存至相册")
                    finish()
                }
            }

        }
        // 初始化
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("热门"))
        // With the line above, these five tabs get positions 0 to 4 in the order they are added.
        // That order must match the branches in initData and the checks for position 2.
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("自定义"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("颜色"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("最新"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("风景"))

        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    itemIndex = tab.getPosition()
                    initData(itemIndex)
                }

                // Reselecting the current tab does nothing, so the list is not rebuilt.
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
            })

        // Binding decides by itemIndex rather than by the item. This works because initData
        // replaces every entry whenever itemIndex changes.
        backGrAdapter = object : RecyclerAdapter<BackgrBean>(backGrList) {
            override fun bindData(
                holder: RecyclerViewHolder,
                item: BackgrBean,
                position: Int
            ) {
                val img = holder.findViewById<ImageView>(R.id.adapterImg)

                if(itemIndex==2){
                    // Cancels any pending Glide load on this recycled view and removes its
                    // drawable, so an earlier image cannot cover the color.
                    Glide.with(mContext).clear(img)
                    img.setImageResource(0)
                    img.setBackgroundColor(item.color!!)
                }else{
                    // Resets any color left on a recycled view. The image is center-cropped first,
                    // then rounded with a 10-pixel corner radius.
                    img.setBackgroundColor(Color.WHITE)
                    Glide.with(mContext).load(item.img)
                        .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(10))).into(img)
                }

            }

            override fun getLayoutIdType(viewType: Int) =R.layout.adapter_back
        }

        RecyUtils.setRyLayoutManagerHor(findViewById<RecyclerView>(R.id.recyclerView), mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = backGrAdapter
        // The index i points straight into backGrList, the same list the adapter displays.
        backGrAdapter.setOnItemClickListener { _, i ->
            if(itemIndex==2){
                findViewById<ConstraintLayout>(R.id.imgLayout).setBackgroundColor(backGrList[i].color!!)
            }else{
                findViewById<ConstraintLayout>(R.id.imgLayout).setBackgroundResource(backGrList[i].img!!)
            }
        }
    }


    /**
     * Uses opts when given and default decoding otherwise. Null bytes return null without
     * decoding, and BitmapFactory also returns null for data it cannot decode.
     */
    private fun getPicFromBytes(bytes: ByteArray?, opts: BitmapFactory.Options?): Bitmap? {
        return if (bytes != null)
            if (opts != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) else BitmapFactory.decodeByteArray(
                bytes,
                0,
                bytes.size
            )
        else null
    }
    /**
     * The DCIM/Camera folder under the external storage root, passed to SaveUtils on each export.
     */
    var outPutPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera"
    companion object {
        /**
         * Puts the string in the JSON extra; initView only needs it to be non-blank and takes the
         * image from preferences.
         */
        fun startActivity(context: Context, bitmap: String) {
            context.startActivity(Intent(context, BackGroundActivity::class.java).apply {
                putExtra("JSON", bitmap)
            })
        }
        /**
         * Puts encoded image bytes in the BITMAP extra, which getPicFromBytes decodes.
         */
        fun startActivity(context: Context, bitmap: ByteArray) {
            context.startActivity(Intent(context, BackGroundActivity::class.java).apply {
                putExtra("BITMAP", bitmap)
            })
        }
    }
}
