package injection

import app.main.screen.MainFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.ui.cards.add.AddCardActivity
import ru.lorririx.volga.ui.menu.MenuFragment
import ru.lorririx.volga.ui.operations.OperationsActivity
import ru.lorririx.volga.ui.root.RootActivity

/**
 * Injectors of the main screen, its wallet and card screens, and the menu.
 */
@Module
abstract class MainModule {

    @ContributesAndroidInjector
    abstract fun rootActivity(): RootActivity

    @ContributesAndroidInjector
    abstract fun mainFragment(): MainFragment

    @ContributesAndroidInjector
    abstract fun menuFragment(): MenuFragment

    @ContributesAndroidInjector
    abstract fun operationsActivity(): OperationsActivity

    @ContributesAndroidInjector
    abstract fun addCardActivity(): AddCardActivity
}
