/*
 * Nine-grid splitter. On open it launches a single-image picker with cropping, decodes the cropped
 * file and cuts it into nine tiles shown in a three-column grid. tiles is the adapter's own
 * backing list, so cut refills it in place and then notifies the adapter. Export writes each tile
 * as a PNG into App.outPutPath on an IO coroutine, then shows a toast and closes on Main.
 * Cancelling the picker closes the screen.
 */
package com.seltarel.cutpic.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.seltarel.cutpic.App
import com.seltarel.cutpic.R
import com.seltarel.cutpic.net.Api
import com.seltarel.cutpic.utils.RecyUtils
import com.seltarel.cutpic.utils.SaveUtils
import com.seltarel.cutpic.utils.baserecycler.RecyclerAdapter
import com.seltarel.cutpic.utils.baserecycler.RecyclerViewHolder
import com.seltarel.lib_base.utils.GlideEngine
import com.seltarel.lib_base.utils.ToastUtil

import kotlinx.android.synthetic.main.act_sudoku_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Nine-grid: cuts one picked picture into 3 x 3 equal tiles; export saves the nine tiles.
 */
class SudokuActivity : BaseActivity() {

    /**
     * The adapter holds this same list by reference, so it is changed in place and never replaced.
     */
    private val tiles = arrayListOf<Bitmap>()
    private lateinit var tileAdapter: RecyclerAdapter<Bitmap>

    override fun getLayoutId(): Int = R.layout.act_sudoku_layout
    override fun onApiCreate(): Api? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        // Created before pickPicture runs, because cut calls notifyDataSetChanged on it.
        tileAdapter = object : RecyclerAdapter<Bitmap>(tiles) {
            override fun bindData(holder: RecyclerViewHolder, item: Bitmap, position: Int) {
                holder.findViewById<ImageView>(R.id.adapterImg).setImageBitmap(item)
            }

            // Every tile uses the same item layout, whatever the viewType.
            override fun getLayoutIdType(viewType: Int): Int = R.layout.adapter_home_text
        }
        // Three columns, so the nine tiles lay out as the 3 x 3 grid they were cut from.
        RecyUtils.setRyLaSpanCount(recyclerView, mContext, 3)
        recyclerView.adapter = tileAdapter

        backClick.setOnClickListener { finish() }
        exportClick.setOnClickListener {
            // Empty until a picture has been picked and cut.
            if (tiles.isEmpty()) {
                ToastUtil.showShort(mContext, "请先选择图片")
                return@setOnClickListener
            }
            // One timestamp for the whole batch, so the files are named <time>_1 to <time>_9 in
            // tile order.
            val time = System.currentTimeMillis()
            lifecycleScope.launch(Dispatchers.IO) {
                // Tile i is saved as number i + 1, so file order follows the grid order, row by
                // row.
                tiles.forEachIndexed { i, tile ->
                    SaveUtils.savePhotoToSDCard(mContext, tile, App.outPutPath, "${time}_${i + 1}")
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, "已保存至相册")
                    finish()
                }
            }
        }
        // Opens the picker right away; the grid stays empty until a result arrives.
        pickPicture()
    }

    private fun pickPicture() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isEnableCrop(true)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // Only the first result is used, since at most one can be picked.
                    cut(BitmapFactory.decodeFile(result[0]!!.cutPath))
                }

                override fun onCancel() {
                    finish()
                }
            })
    }

    /** Row by row: tile i is at row i / 3, column i % 3. */
    private fun cut(src: Bitmap) {
        // Integer division drops the remainder: a 1000 x 1000 picture gives 333 x 333 tiles, and
        // its last pixel column and row are left out.
        val w = src.width / 3
        val h = src.height / 3
        // Cleared first, so a second cut replaces the nine tiles instead of adding to them.
        tiles.clear()
        for (row in 0 until 3) {
            for (col in 0 until 3) {
                // The tile at row r, column c starts at (c * w, r * h); e.g. with w = h = 333, row
                // 1, column 2 starts at (666, 333).
                tiles.add(Bitmap.createBitmap(src, col * w, row * h, w, h))
            }
        }
        // The whole list changed at once, so one full refresh is done.
        tileAdapter.notifyDataSetChanged()
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SudokuActivity::class.java))
        }
    }
}
