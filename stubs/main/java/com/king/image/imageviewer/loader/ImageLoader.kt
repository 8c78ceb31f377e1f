// Stand-in for the ImageViewer library's loader interface (com.king.image.imageviewer).
package com.king.image.imageviewer.loader

import android.content.Context
import android.widget.ImageView

interface ImageLoader {
    fun loadImage(context: Context, imageView: ImageView, data: Any?)
}
