/*
 * Reads the flag on each access rather than keeping it from load time.
 */
package app.resources

import util.BuildHelper

/**
 * Build flags the menu reads; the release flag is BuildHelper's.
 */
object AppConfig {
    val isRelease: Boolean
        get() = BuildHelper.isRelease
}
