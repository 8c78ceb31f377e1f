/*
 * Glide-backed image engine: getInstance returns the object itself, and loadPhoto hands the uri to
 * Glide with the given context.
 */
package com.seltarel.cutpic.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/** The album's image engine, on Glide. */
object GlideEg : ImageEngine {

    fun getInstance(): ImageEngine = this

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }
}
