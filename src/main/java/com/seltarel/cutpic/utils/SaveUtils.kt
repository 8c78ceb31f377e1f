/*
 * Turns a view into a bitmap, and writes bitmaps as PNG files that the media scanner then indexes
 * so they show in the gallery.
 */
package com.seltarel.cutpic.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.view.View
import java.io.File
import java.io.FileOutputStream

object SaveUtils {

    /** Draws the view into a bitmap of its size. */
    fun getViewBitmap(view: View): Bitmap {
        // A view that has not been laid out has width or height 0, which createBitmap rejects.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Writes dir/name.png and tells the media scanner. */
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap, dir: String, name: String) {
        // Creates any missing parent folders and does nothing if the folder already exists.
        File(dir).mkdirs()
        val file = File(dir, "$name.png")
        // use closes the stream even if compress throws; an existing file with the same name is
        // overwritten.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // With null mime types and no callback, the scanner infers the type and reports no
        // completion.
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
