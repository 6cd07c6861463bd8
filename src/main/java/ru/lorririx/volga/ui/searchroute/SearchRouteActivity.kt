/*
 * Declares the route search screen; its arguments carry the map area bounds under the key
 * "bounds".
 */
package ru.lorririx.volga.ui.searchroute

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import ru.lorririx.volga.model.MapAreaCords

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class SearchRouteActivity : AppCompatActivity() {
    companion object {
        fun createArgs(bounds: MapAreaCords) = bundleOf("bounds" to bounds)
    }
}
