/*
 * Forwards a click to the cards view's info callback, and does nothing when none is set.
 */
package ru.lorririx.volga.ui.main.widget

import android.view.View

internal class MainCardsClickListener constructor(private val listView: MainCardsView) : View.OnClickListener {
    override fun onClick(view: View) {
        listView.infoListener?.invoke()
    }
}
