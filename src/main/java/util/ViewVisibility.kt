/*
 * Visibility as a Boolean property. Reading gives true only for VISIBLE, and writing false gives
 * GONE.
 */
package util

import android.view.View

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)

var View.visibleIf: Boolean
    get() = visible
    set(value) = setVisible(value)
