package injection

import android.app.Application
import app.api.ApiFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import ru.lorririx.volga.api.AuthApi
import ru.lorririx.volga.api.CardsApi
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.NIOKRApi
import ru.lorririx.volga.api.NewsApi
import ru.lorririx.volga.api.SchoolApi
import ru.lorririx.volga.model.auth.AccountProvider
import storage.AccountStorage
import storage.LocalDataSource
import storage.LocalStorage
import javax.inject.Singleton

/**
 * The network client, the backend APIs (built once by [ApiFactory]) and the local stores.
 */
@Module
abstract class DataModule {

    @Binds
    abstract fun bindAccountProvider(storage: AccountStorage): AccountProvider

    @Binds
    abstract fun bindLocalDataSource(storage: LocalStorage): LocalDataSource

    companion object {
        @Provides @Singleton @JvmStatic
        fun provideHttpClient(app: Application): OkHttpClient = ApiFactory.createHttpClient(app)

        @Provides @Singleton @JvmStatic
        fun provideClientApi(factory: ApiFactory): ClientApi = factory.clientApi

        @Provides @Singleton @JvmStatic
        fun provideNiokrApi(factory: ApiFactory): NIOKRApi = factory.nioKrApi

        @Provides @Singleton @JvmStatic
        fun provideNewsApi(factory: ApiFactory): NewsApi = factory.newsApi

        @Provides @Singleton @JvmStatic
        fun provideSchoolApi(factory: ApiFactory): SchoolApi = factory.schoolApi

        @Provides @Singleton @JvmStatic
        fun provideAuthApi(factory: ApiFactory): AuthApi = factory.authApi

        @Provides @Singleton @JvmStatic
        fun provideCardsApi(factory: ApiFactory): CardsApi = factory.cardsApi
    }
}
