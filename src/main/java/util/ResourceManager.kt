/*
 * Thin wrappers over the Application's resources, injected so that classes without a Context can
 * read strings, arrays, flags, dimensions and plurals. Every call goes through the application
 * context, so results follow its configuration.
 */
package util

import android.app.Application
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.DimenRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import javax.inject.Inject

/**
 * Reads the app's resources for classes that have no Context of their own.
 */
class ResourceManager @Inject constructor(private val application: Application) {

    fun getString(@StringRes id: Int): String = application.getString(id)

    fun getString(@StringRes id: Int, vararg args: Any): String = application.getString(id, *args)

    fun getStringArray(@ArrayRes id: Int): Array<String> = application.resources.getStringArray(id)

    fun getBoolean(@BoolRes id: Int): Boolean = application.resources.getBoolean(id)

    fun getDimensionPixelSize(@DimenRes id: Int): Int = application.resources.getDimensionPixelSize(id)

    /**
     * quantity is passed twice: once to pick the plural form and once as its format argument, so a
     * %d in the plural text shows the number itself.
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int): String =
        application.resources.getQuantityString(id, quantity, quantity)
}
