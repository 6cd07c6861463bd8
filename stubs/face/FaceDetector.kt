// Stand-in: a face detector, which no served package provides. It accepts every photo that
// decoded to a non-empty image; a real detector would count the faces on it.
package face

import android.graphics.Bitmap

class FaceDetector {

    /** True when the photo shows a face. */
    fun hasFace(photo: Bitmap?): Boolean = photo != null && photo.width > 0 && photo.height > 0
}
