package items

import androidx.annotation.DrawableRes

/**
 * The balance as the main screen and the wallet show it: a card wallet (isCard, with its card
 * or the add prompt) or the cash and pass texts.
 */
data class BalanceItem(
    val isCard: Boolean,
    val cashText: String?,
    val passText: String?,
    val card: Card? = null
) {
    /** The card a card wallet is bound to: its masked number and its payment system's icon. */
    data class Card(val number: String?, @DrawableRes val iconRes: Int)
}
