/*
 * Declares the tutorial screen; its arguments carry a single skip flag under the key "skip".
 */
package ru.lorririx.volga.ui.tutorial

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class TutorialActivity : AppCompatActivity() {
    companion object {
        fun createArgs(skip: Boolean) = bundleOf("skip" to skip)
    }
}
