/*
 * Holds the release flag read from resources. init must run first: until it does, isRelease and
 * isProduction both give false.
 */
package util

import ru.datapax.yaroslavl.R

/**
 * Build flags. The release flag is a resource, so a build variant sets it in res/values.
 */
object BuildHelper {

    var isRelease: Boolean = false
        private set

    fun init(resources: android.content.res.Resources) {
        isRelease = resources.getBoolean(R.bool.is_release)
    }

    fun isProduction(): Boolean = isRelease
}
