// Stand-in for EasyPhotos' puzzle screen (com.huantansheng.easyphotos): stacks the photos top to bottom at one width,
// saves the PNG into the given folder, reports its path and shows it until tapped.
package com.huantansheng.easyphotos.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.huantansheng.easyphotos.engine.ImageEngine
import java.io.File

class PuzzleActivity : Activity() {
    companion object {
        internal var imageEngine: ImageEngine? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the library's puzzle screen, where the user picks a layout and saves by hand,
        // this composes and saves at once.
        val bitmaps = intent.getStringArrayListExtra("paths")!!.mapNotNull { BitmapFactory.decodeFile(it) }
        val width = bitmaps.maxOf { it.width }
        val scaled = bitmaps.map { Bitmap.createScaledBitmap(it, width, it.height * width / it.width, true) }
        val puzzle = Bitmap.createBitmap(width, scaled.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(puzzle)
        var top = 0f
        for (bitmap in scaled) {
            canvas.drawBitmap(bitmap, 0f, top, null)
            top += bitmap.height
        }
        val dir = File(intent.getStringExtra("dir")!!).apply { mkdirs() }
        val file = File(dir, intent.getStringExtra("prefix") + System.currentTimeMillis() + ".png")
        file.outputStream().use { puzzle.compress(Bitmap.CompressFormat.PNG, 100, it) }
        setResult(RESULT_OK, Intent().putExtra("keyOfEasyPhotosResult", file.path))
        val imageView = ImageView(this)
        imageView.setOnClickListener { finish() }
        setContentView(imageView)
        imageEngine?.loadPhoto(this, Uri.fromFile(file), imageView)
    }
}
