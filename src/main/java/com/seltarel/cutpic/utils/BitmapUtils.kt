package com.seltarel.cutpic.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Converts pictures to and from Base64 and scales them. Encoding uses PNG and decoding goes
 * through BitmapFactory.
 */
object BitmapUtils {

    /** Decodes a Base64 picture. */
    fun decodeBase64(base64: String?): Bitmap {
        // Base64.decode throws IllegalArgumentException on malformed text; if the bytes are not an
        // image, decodeByteArray gives null and the non-null return type turns that into an
        // exception.
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * filter = true applies bilinear filtering while scaling.
     */
    fun scale(bitmap: Bitmap, w: Int, h: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)

    /** PNG (keeps alpha) as Base64 without line breaks. */
    fun base64EnCode(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        // The quality 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }
}
