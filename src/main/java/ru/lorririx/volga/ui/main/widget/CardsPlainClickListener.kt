/*
 * Forwards a click to the plain list view's add-card callback, if one is set.
 */
package ru.lorririx.volga.ui.main.widget

import android.view.View

internal class CardsPlainClickListener constructor(private val listView: CardsPlainListView) : View.OnClickListener {
    override fun onClick(view: View) {
        listView.onAddCardListener?.invoke()
    }
}
