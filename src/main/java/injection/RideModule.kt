package injection

import app.payment.PaymentFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.ui.replenish.pass.ReplenishPassActivity
import ru.lorririx.volga.ui.ride.RideActivity
import ru.lorririx.volga.ui.school.SchoolPassActivity
import ru.lorririx.volga.ui.station.StationsActivity
import ru.lorririx.volga.ui.webview.WebViewActivity

/** Injectors of the BMS, ride, its station list, school pass, pass purchase and web view screens. */
@Module
abstract class RideModule {

    @ContributesAndroidInjector
    abstract fun paymentFragment(): PaymentFragment

    @ContributesAndroidInjector
    abstract fun rideActivity(): RideActivity

    @ContributesAndroidInjector
    abstract fun stationsActivity(): StationsActivity

    @ContributesAndroidInjector
    abstract fun schoolPassActivity(): SchoolPassActivity

    @ContributesAndroidInjector
    abstract fun replenishPassActivity(): ReplenishPassActivity

    @ContributesAndroidInjector
    abstract fun webViewActivity(): WebViewActivity
}
