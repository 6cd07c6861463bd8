/*
 * Declares the search item screen; its arguments carry the mode, an optional map area and an
 * optional point name, each under its own key.
 */
package ru.lorririx.volga.ui.searchroute.stations

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import ru.lorririx.volga.model.MapAreaCords

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class SearchItemActivity : AppCompatActivity() {
    companion object {
        fun createArgs(mode: Int, area: MapAreaCords?, pointName: String? = null) = bundleOf("mode" to mode, "area" to area, "pointName" to pointName)
    }
}
