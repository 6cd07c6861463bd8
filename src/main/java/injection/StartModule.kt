package injection

import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.ui.splash.SplashActivity

@Module
abstract class StartModule {
    @ContributesAndroidInjector
    abstract fun splashActivity(): SplashActivity
}
