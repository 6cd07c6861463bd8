package items

import androidx.annotation.DrawableRes

/**
 * One transport card row of the main screen.
 */
data class CardItem(
    val cardId: String,
    val number: String?,
    val cashValue: String?,
    val passValue: String?,
    val blocked: Boolean,
    @DrawableRes val iconRes: Int
)
