// Stand-in for EasyPhotos' image engine interface (com.huantansheng.easyphotos): only what the stand-in calls.
package com.huantansheng.easyphotos.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadPhoto(context: Context, uri: Uri, imageView: ImageView)
}
