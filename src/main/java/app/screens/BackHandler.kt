/*
 * Lets a screen claim the back press; when it returns false, the press is left to the caller.
 */
package app.screens

interface BackHandler {
    /**
     * True when the back press was handled here.
     */
    fun handleBackPress(): Boolean
}
