// Stand-in for EasyPhotos' Photo (com.huantansheng.easyphotos): a picked picture.
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri

class Photo(val name: String, val uri: Uri, val path: String)
