// Stand-in for the ImageViewer library's Glide loader (com.king.image.imageviewer).
package com.king.image.imageviewer.loader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideImageLoader : ImageLoader {
    override fun loadImage(context: Context, imageView: ImageView, data: Any?) {
        Glide.with(context).load(data).into(imageView)
    }
}
