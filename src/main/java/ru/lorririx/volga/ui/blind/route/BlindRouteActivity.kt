/*
 * Empty activity; createArgs packs the route ids as a long array beside a position.
 */
package ru.lorririx.volga.ui.blind.route

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class BlindRouteActivity : AppCompatActivity() {
    companion object {
        /**
         * Read back with getLongArray("routesIds") and getInt("position").
         */
        fun createArgs(routesIds: List<Long>, position: Int) = bundleOf("routesIds" to routesIds.toLongArray(), "position" to position)
    }
}
