/*
 * Loads a url into an ImageView cropped to a circle, with the request tied to the view's
 * lifecycle.
 */
package com.seltarel.cutpic.utils.baserecycler

import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtils {

    fun loadCircleImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).circleCrop().into(imageView)
    }
}
