package injection

import android.app.Application
import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.services.push.PushService

/**
 * The push service's injector, and the Context (the application) that push classes are given.
 */
@Module
abstract class PushModule {

    @ContributesAndroidInjector
    abstract fun pushService(): PushService

    @Binds
    abstract fun bindContext(application: Application): Context
}
