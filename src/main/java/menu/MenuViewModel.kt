/*
 * Lists the menu items that MenuBuilder builds for the selected server setup, which is read once
 * in onSetup. A tapped item navigates to the screen its actionFactory creates.
 */
package menu

import androidx.lifecycle.MutableLiveData
import app.menu.MenuBuilder
import app.menu.MenuItem
import base.BaseViewModel
import javax.inject.Inject
import ru.lorririx.volga.api.UrlFactory

/**
 * The menu: its items as MenuBuilder lists them for the current URL type; a tapped item opens
 * its screen.
 */
class MenuViewModel @Inject constructor(
    private val menuBuilder: MenuBuilder,
    private val urlFactory: UrlFactory
) : BaseViewModel() {

    val menuItems = MutableLiveData<List<MenuItem>>()

    override fun onSetup() {
        urlFactory.getUrlsType().subscribeSingle { menuItems.value = menuBuilder.buildMenu(it) }
    }

    fun onMenuItemClick(item: MenuItem) {
        navigate(item.actionFactory())
    }
}
