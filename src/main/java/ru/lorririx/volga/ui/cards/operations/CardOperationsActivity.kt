/*
 * Empty activity; createArgs stores the Card under the key card, using the Card's own parcel code.
 */
package ru.lorririx.volga.ui.cards.operations

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import ru.lorririx.volga.model.Card

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class CardOperationsActivity : AppCompatActivity() {
    companion object {
        fun createArgs(card: Card) = bundleOf("card" to card)
    }
}
