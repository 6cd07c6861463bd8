package app.cards

import items.CardItem as Card

/**
 * Contract between the cards screen and its view: the list contents plus the add and item click
 * callbacks.
 */
interface CardsView {
    fun setCards(items: List<Card>)


    /**
     * Устанавливает объект, который будет вызван при клике на кнопку добавления карты.
     */
    fun setOnAddCardListener(listener: () -> Unit)

    /**
     * Устанавливает объект, который будет вызван при клике на пункт списка.
     *
     * @param listener объект, вызывается при клике по элементу списка.
     *  В качестве аргумента получает [Card] элемента, по которому кликнули.
     */
    fun setOnItemClickListener(listener: (Card) -> Unit)
}
