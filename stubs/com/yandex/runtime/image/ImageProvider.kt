// Stand-in for Yandex's runtime.image.ImageProvider: names the drawable an icon comes from.
package com.yandex.runtime.image

import android.content.Context
import androidx.annotation.DrawableRes

class ImageProvider private constructor(@DrawableRes val resId: Int) {
    companion object {
        @JvmStatic
        fun fromResource(context: Context, @DrawableRes resId: Int) = ImageProvider(resId)
    }
}
