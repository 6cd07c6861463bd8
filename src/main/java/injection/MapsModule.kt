package injection

import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.ui.blind.routeslist.BlindRoutesListActivity
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.subscription.SubscriptionActivity

/**
 * Injectors of the transport map, the blind routes list and the station subscription.
 */
@Module
abstract class MapsModule {

    @ContributesAndroidInjector
    abstract fun mapsActivity(): MapsActivity

    @ContributesAndroidInjector
    abstract fun blindRoutesListActivity(): BlindRoutesListActivity

    @ContributesAndroidInjector
    abstract fun subscriptionActivity(): SubscriptionActivity
}
