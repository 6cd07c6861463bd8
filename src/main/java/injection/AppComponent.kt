package injection

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.DispatchingAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        StartModule::class,
        DataModule::class,
        AuthModule::class,
        MainModule::class,
        MapsModule::class,
        RideModule::class,
        PushModule::class,
    ]
)
interface AppComponent {

    fun androidInjector(): DispatchingAndroidInjector<Any>

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
