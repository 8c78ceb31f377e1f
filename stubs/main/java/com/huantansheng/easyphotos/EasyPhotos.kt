// Stand-in for the EasyPhotos album and puzzle library (com.huantansheng.easyphotos): the album hands back the
// device's newest pictures, the puzzle joins photos into one saved picture (PuzzleActivity).
package com.huantansheng.easyphotos

import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.huantansheng.easyphotos.ui.PuzzleActivity

object EasyPhotos {
    @JvmStatic
    fun createAlbum(activity: FragmentActivity?, isShowCamera: Boolean, imageEngine: ImageEngine): AlbumBuilder = AlbumBuilder()

    @JvmStatic
    fun startPuzzleWithPhotos(
        activity: FragmentActivity?, photos: ArrayList<Photo>, puzzleSaveDirPath: String, puzzleSaveNamePrefix: String,
        requestCode: Int, replaceCustom: Boolean, imageEngine: ImageEngine
    ) {
        if (activity == null) return
        PuzzleActivity.imageEngine = imageEngine
        val intent = Intent(activity, PuzzleActivity::class.java)
            .putStringArrayListExtra("paths", ArrayList(photos.map { it.path }))
            .putExtra("dir", puzzleSaveDirPath)
            .putExtra("prefix", puzzleSaveNamePrefix)
        activity.startActivityForResult(intent, requestCode)
    }

    class AlbumBuilder {
        private var count = 1

        fun setCount(count: Int): AlbumBuilder = apply { this.count = count }

        fun setPuzzleMenu(show: Boolean): AlbumBuilder = this

        /**
         * This is ignored here, while EasyPhotos uses the authority for the camera's FileProvider.
         */
        fun setFileProviderAuthority(authority: String): AlbumBuilder = this

        /** Hands back up to count pictures from DCIM and Pictures, newest first. */
        fun start(callback: SelectCallback) {
            // No album screen opens here: EasyPhotos lets the user choose, but this takes the
            // newest files without asking.
            val files = listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES)
                .flatMap { Environment.getExternalStoragePublicDirectory(it).walk().filter { f -> f.isFile && f.extension.lowercase() in listOf("jpg", "jpeg", "png", "webp") } }
                .sortedByDescending { it.lastModified() }
                .take(count)
            val photos = ArrayList(files.map { Photo(it.name, Uri.fromFile(it), it.path) })
            if (photos.isEmpty()) callback.onCancel() else callback.onResult(photos, false)
        }
    }
}
