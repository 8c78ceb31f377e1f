// Stand-in: Robolectric shadow replacing the device's face detector (android.media.FaceDetector),
// which Robolectric does not emulate; it reports the number of faces a test or the start sets.
package standin

import android.graphics.Bitmap
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(FaceDetector::class)
class ShadowFaceDetector {
    companion object {
        /** Faces "seen" in every picture; none by default. */
        @JvmStatic
        var faces = 0
    }

    private var maxFaces = 0

    @Implementation
    fun __constructor__(width: Int, height: Int, maxFaces: Int) {
        this.maxFaces = maxFaces
    }

    @Implementation
    fun findFaces(bitmap: Bitmap?, faces: Array<FaceDetector.Face?>): Int =
        minOf(Companion.faces, faces.size, maxFaces)
}
