/*
 * Lets the user set a cut-out image over one of 79 bundled background drawables and export the
 * result as a picture. initView reads a JSON string saved by SPUtil under "bitmap"/"bitmap_key"
 * and parses it into a GoodsBean. It decodes that bean's base64 image and shows it in the
 * SingleTouchView, then builds the thumbnail adapter over backGrList. initData then fills
 * backGrList from hotArr. Tapping a thumbnail applies that drawable to both saveLayout and
 * imgLayout. Export draws imgLayout into a bitmap on the IO dispatcher, saves it under outPutPath,
 * then shows a toast and finishes on the main dispatcher.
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
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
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

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackColorActivity:BaseActivity() {

    private val backGrList = ArrayList<BackgrBean>()
    private lateinit var backGrAdapter :RecyclerAdapter<BackgrBean>

    companion object{
        // Builds an explicit intent for this activity, puts json under the "JSON" extra key, and
        // starts it from the given context.
        fun startActivity(context: Context, json: String){
            val intent = Intent(context, BackColorActivity::class.java).apply {
                this.putExtra("JSON", json)
            }
            context.startActivity(intent)
        }

    }

    /**
     * Returns null, so this screen gives BaseActivity no Api instance.
     */
    override fun onApiCreate(): Api? {
        return null
    }
    /**
     * Index 0 is the background shown before any tap. initData copies the entries into backGrList
     * in the same order, so adapter position n maps to hotArr[n].
     */
    private val hotArr = arrayOf(R.drawable.bg_image01,
        R.drawable.bg_image02,R.drawable.bg_image03,R.drawable.bg_image04,
        R.drawable.bg_image05,R.drawable.bg_image06,R.drawable.bg_image07,
        R.drawable.bg_image08,R.drawable.bg_image09,R.drawable.bg_image10,
        R.drawable.bg_image11,R.drawable.bg_image12,R.drawable.bg_image13,
        R.drawable.bg_image14,R.drawable.bg_image15,R.drawable.bg_image16,
        R.drawable.bg_image17,R.drawable.bg_image18,R.drawable.bg_image19,
        R.drawable.bg_image20,R.drawable.bg_image21,R.drawable.bg_image22,
        R.drawable.bg_image23,R.drawable.bg_image24,R.drawable.bg_image25,
        R.drawable.bg_image26,R.drawable.bg_image27,R.drawable.bg_image28,
        R.drawable.bg_image29,R.drawable.bg_image30,R.drawable.bg_image31,
        R.drawable.bg_image32,R.drawable.bg_image33,R.drawable.bg_image34,
        R.drawable.bg_image35,R.drawable.bg_image36,R.drawable.bg_image37,
        R.drawable.bg_image38,R.drawable.bg_image39,R.drawable.bg_image40,
        R.drawable.bg_image41,R.drawable.bg_image42,R.drawable.bg_image43,
        R.drawable.bg_image44,R.drawable.bg_image45,R.drawable.bg_image46,
        R.drawable.bg_image47,R.drawable.bg_image48,R.drawable.bg_image49,
        R.drawable.bg_image50,R.drawable.bg_image51,R.drawable.bg_image52,
        R.drawable.bg_image53,R.drawable.bg_image54,R.drawable.bg_image55,
        R.drawable.bg_image56,R.drawable.bg_image57,R.drawable.bg_image58,
        R.drawable.bg_image59,R.drawable.bg_image60,R.drawable.bg_image61,
        R.drawable.bg_image62,R.drawable.bg_image63,R.drawable.bg_image64,
        R.drawable.bg_image65,R.drawable.bg_image66,R.drawable.bg_image67,
        R.drawable.bg_image68,R.drawable.bg_image69,R.drawable.bg_image70,
        R.drawable.bg_image71,R.drawable.bg_image72,R.drawable.bg_image73,
        R.drawable.bg_image74,R.drawable.bg_image75,R.drawable.bg_image76,
        R.drawable.bg_image77,R.drawable.bg_image78,R.drawable.bg_image79)
    override fun getLayoutId(): Int {
        return R.layout.act_backcolor_layout
    }

    /**
     * initView must run first: it assigns the lateinit backGrAdapter that initData notifies, and
     * the reverse order would throw UninitializedPropertyAccessException.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData() {
        // Clearing first means a repeat call still leaves 79 items, not 158.
        backGrList.clear()
        hotArr.forEach {
            backGrList.add(BackgrBean(it,null))
        }
        backGrAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        setStatusBar()

        // Only saveLayout gets the default here; imgLayout, which is the view exported, keeps its
        // layout background until a thumbnail is tapped.
        findViewById<RelativeLayout>(R.id.saveLayout).setBackgroundResource(hotArr[0])
        val json = SPUtil.getString(mContext, "bitmap", "bitmap_key")
        val gson = Gson()
        val goodsBean = gson.fromJson(json, GoodsBean::class.java)

        // The decoded bitmap is compressed to PNG, which is lossless and ignores the quality value
        // of 100, then decoded again through getPicFromBytes into a new Bitmap.
        val bitmap = BitmapUtils.decodeBase64(goodsBean.data.imageBase64)
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val fullPhoto = getPicFromBytes(outputStream.toByteArray(), null)

        val imageView = findViewById<SingleTouchView>(R.id.imageView)
        // If the bytes cannot be decoded, getPicFromBytes returns null and the !! throws a
        // NullPointerException.
        imageView.setImageBitmap(fullPhoto!!)

        // The adapter holds backGrList itself, so the items initData adds appear once
        // notifyDataSetChanged runs.
        backGrAdapter = object : RecyclerAdapter<BackgrBean>(backGrList){

            override fun bindData(holder: RecyclerViewHolder, item: BackgrBean, position: Int) {
                val viewById = holder.findViewById<ImageView>(R.id.adapterImg)
                viewById.setBackgroundColor(Color.WHITE)
                // CenterCrop runs before RoundedCorners(10), so the 10-pixel corners are cut on
                // the cropped image. The white background set above shows through the transparent
                // corners.
                Glide.with(mContext).load(item.img).apply(
                    RequestOptions().transform(CenterCrop(), RoundedCorners(10))).into(viewById)
            }

            override fun getLayoutIdType(viewType: Int): Int {
               return R.layout.adapter_back
            }
        }
        RecyUtils.setRyLayoutManagerHor(findViewById<RecyclerView>(R.id.recyclerView), mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = backGrAdapter

        // position indexes backGrList directly. img is non-null for every item because initData
        // builds each bean from a hotArr id.
        backGrAdapter.setOnItemClickListener { view, position ->
            findViewById<RelativeLayout>(R.id.saveLayout).setBackgroundResource(backGrList.get(position).img!!)
            findViewById<ConstraintLayout>(R.id.imgLayout).setBackgroundResource(backGrList.get(position).img!!)
        }

        findViewById<ImageView>(R.id.exportClick).setOnClickListener {
            // Editing on the SingleTouchView is turned off before imgLayout is drawn, so the
            // capture shows the view in its non-editing state.
            findViewById<SingleTouchView>(R.id.imageView).setEditable(false)
            // Render the composed layout to a bitmap and save it off the main thread
            lifecycleScope.launch(Dispatchers.IO) {
                val viewBitmap = SaveUtils.getViewBitmap(findViewById<ConstraintLayout>(R.id.imgLayout))
                // The file name is the current time in milliseconds, so exports made at different
                // times get different names.
                SaveUtils.savePhotoToSDCard(mContext, viewBitmap, outPutPath, System.currentTimeMillis().toString())
                // Switches back to the main dispatcher, because the toast and finish() run there
                // after the save returns.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext,"已保存至相册")
                    finish()
                }
            }

        }
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }

    }

    /**
     * Returns null when bytes is null. It uses the options overload only when opts is given, and
     * BitmapFactory itself returns null for data it cannot decode.
     */
    private fun getPicFromBytes(bytes:ByteArray?, opts: BitmapFactory.Options?):Bitmap?{
        if(bytes != null){
            return if(opts != null){
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            } else {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        }
        return null;
    }

    /**
     * Set when the activity object is constructed: the external storage root plus "/DCIM/Camera",
     * which the export handler passes to SaveUtils.
     */
    val outPutPath = Environment.getExternalStorageDirectory()
        .toString() + "/DCIM/Camera"

}
