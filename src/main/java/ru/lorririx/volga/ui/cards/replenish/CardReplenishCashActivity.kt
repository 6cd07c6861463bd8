/*
 * Empty activity; createArgs puts the card id string under the key cardId.
 */
package ru.lorririx.volga.ui.cards.replenish

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class CardReplenishCashActivity : AppCompatActivity() {
    companion object {
        fun createArgs(cardId: String) = bundleOf("cardId" to cardId)
    }
}
