/*
 * Empty activity; createArgs stores a nullable Balance under balance, the same key
 * OperationsActivity reads.
 */
package ru.lorririx.volga.ui.operations.card

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import ru.lorririx.volga.model.Balance

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class MobileCardOperationsActivity : AppCompatActivity() {
    companion object {
        fun createArgs(balance: Balance?) = bundleOf("balance" to balance)
    }
}
