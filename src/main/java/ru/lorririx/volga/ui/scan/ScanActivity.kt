/*
 * Declares the scan screen; its arguments hold only the code under the key "code", which may be
 * null.
 */
package ru.lorririx.volga.ui.scan

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class ScanActivity : AppCompatActivity() {
    companion object {
        fun createArgs(code: String?) = bundleOf("code" to code)
    }
}
