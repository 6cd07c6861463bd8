/*
 * Contract for a screen with a location switch and two button listeners.
 */
package app.location

interface PermissionsView {
    fun setLocationEnabled(isEnabled: Boolean)

    fun setOnLeftButtonListener(listener: (Int) -> Unit)

    fun setOnRightButtonListener(listener: (Int) -> Unit)
}
