package ru.lorririx.volga.ui.station

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class StationsActivity : AppCompatActivity() {
    companion object {
        fun createArgs(listMode: Boolean) = bundleOf("listMode" to listMode)
    }
}
