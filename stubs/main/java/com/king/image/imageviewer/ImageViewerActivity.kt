// Stand-in for the ImageViewer library's screen (com.king.image.imageviewer): shows the first picture full screen until tapped.
package com.king.image.imageviewer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.ImageView
import com.king.image.imageviewer.loader.ImageLoader

class ImageViewerActivity : Activity() {
    companion object {
        internal var loader: ImageLoader? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        val imageView = ImageView(this)
        imageView.setOnClickListener { finish() }
        setContentView(imageView)
        // Only the first picture is shown, while the library pages through all of them.
        loader?.loadImage(this, imageView, intent.getStringArrayListExtra("list")?.firstOrNull())
    }
}
