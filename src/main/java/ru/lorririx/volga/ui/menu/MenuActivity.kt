/*
 * Hosts the menu layout without a view model of its own, so getPresenter returns null. The close
 * button just finishes the activity.
 */
package ru.lorririx.volga.ui.menu

import android.os.Bundle
import android.widget.ImageView
import base.BaseActivity
import base.BaseViewModel
import ru.datapax.yaroslavl.R

class MenuActivity : BaseActivity<BaseViewModel>(){

    override fun getPresenter(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_activity)
        findViewById<ImageView>(R.id.closeButton).setOnClickListener { finish() }
    }
}
