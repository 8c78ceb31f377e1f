// Stand-in for the ImageViewer library (com.king.image.imageviewer): opens ImageViewerActivity on the pictures.
package com.king.image.imageviewer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import androidx.fragment.app.Fragment
import com.king.image.imageviewer.loader.ImageLoader

class ImageViewer private constructor(private val list: List<*>) {
    private var loader: ImageLoader? = null
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    companion object {
        @JvmStatic
        fun load(list: List<*>): ImageViewer = ImageViewer(list)
    }

    fun imageLoader(loader: ImageLoader): ImageViewer = apply { this.loader = loader }

    fun orientation(o: Int): ImageViewer = apply { orientation = o }

    /**
     * The view argument is ignored here; the library uses it for a shared-element transition into
     * the viewer.
     */
    fun start(fragment: Fragment, view: View?) {
        ImageViewerActivity.loader = loader
        fragment.startActivity(
            Intent(fragment.requireContext(), ImageViewerActivity::class.java)
                .putStringArrayListExtra("list", ArrayList(list.map { it.toString() }))
                .putExtra("orientation", orientation)
        )
    }
}
