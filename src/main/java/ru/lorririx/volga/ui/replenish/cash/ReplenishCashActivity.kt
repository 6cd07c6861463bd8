/*
 * Empty activity; createArgs puts the Long id under the key id, to be read with getLong.
 */
package ru.lorririx.volga.ui.replenish.cash

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class ReplenishCashActivity : AppCompatActivity() {
    companion object {
        fun createArgs(id: Long) = bundleOf("id" to id)
    }
}
