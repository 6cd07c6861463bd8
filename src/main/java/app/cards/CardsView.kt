package app.cards

import items.CardItem

/**
 * Contract between the cards screen and its view: the list contents plus the add and item click
 * callbacks.
 */
interface CardsView {
    fun setCards(items: List<CardItem>)


    /**
     * Устанавливает объект, который будет вызван при клике на кнопку добавления карты.
     */
    fun setOnAddCardListener(listener: () -> Unit)

    /**
     * Устанавливает объект, который будет вызван при клике на пункт списка.
     *
     * @param listener объект, вызывается при клике по элементу списка.
     *  В качестве аргумента получает [CardItem] элемента, по которому кликнули.
     */
    fun setOnItemClickListener(listener: (CardItem) -> Unit)
}
