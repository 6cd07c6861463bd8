package injection

import app.authcode.AuthCodeFragment
import app.authcode.PhoneAuthFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import ru.lorririx.volga.ui.auth.AuthActivity

/**
 * Injectors of the sign-in screens.
 */
@Module
abstract class AuthModule {

    @ContributesAndroidInjector
    abstract fun authActivity(): AuthActivity

    @ContributesAndroidInjector
    abstract fun phoneAuthFragment(): PhoneAuthFragment

    @ContributesAndroidInjector
    abstract fun authCodeFragment(): AuthCodeFragment
}
