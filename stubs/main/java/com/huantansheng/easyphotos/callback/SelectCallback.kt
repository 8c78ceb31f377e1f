// Stand-in for EasyPhotos' SelectCallback (com.huantansheng.easyphotos): the album's answer.
package com.huantansheng.easyphotos.callback

import com.huantansheng.easyphotos.models.album.entity.Photo

abstract class SelectCallback {
    abstract fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean)

    open fun onCancel() {}
}
