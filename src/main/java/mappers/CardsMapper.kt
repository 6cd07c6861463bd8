package mappers

import items.CardItem
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.Card
import util.ResourceManager

/**
 * Transport cards as their rows show them, the cash in roubles.
 */
class CardsMapper @Inject constructor(private val rm: ResourceManager) {

    fun mapCards(cards: List<Card>): List<CardItem> = cards.map { mapCard(it) }

    fun mapCard(card: Card): CardItem = CardItem(
        cardId = card.id,
        number = card.number,
        cashValue = rm.getString(R.string.main_cash_format, card.cashValue.toDouble()),
        passValue = card.passValue,
        blocked = card.blocked,
        iconRes = R.drawable.ic_transport_card
    )
}
