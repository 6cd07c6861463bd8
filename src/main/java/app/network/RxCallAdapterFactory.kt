/*
 * Wraps Retrofit's RxJava 2 factory: the delegate picks the adapter, and the wrapper adds an error
 * mapping to whatever reactive type that adapter produces. Only HTTP 401 changes; other HTTP and
 * network errors reach subscribers as before.
 */
package app.network

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import ru.lorririx.volga.exception.AuthException
import java.lang.reflect.Type

/**
 * RxJava 2 call adapter that reports an HTTP 401 as [AuthException]; other errors pass unchanged.
 */
class RxCallAdapterFactory private constructor(private val delegate: CallAdapter.Factory) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return AuthErrorAdapter(adapter)
    }

    private class AuthErrorAdapter(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {
        /**
         * Left unchanged, so the body is still converted to the type the delegate chose.
         */
        override fun responseType(): Type = wrapped.responseType()

        /**
         * Each branch re-emits the mapped error through the source's own type; any other type is
         * returned as is.
         */
        override fun adapt(call: Call<Any>): Any = when (val source = wrapped.adapt(call)) {
            is Observable<*> -> source.onErrorResumeNext { e: Throwable -> Observable.error(map(e)) }
            is Single<*> -> source.onErrorResumeNext { e: Throwable -> Single.error(map(e)) }
            is Maybe<*> -> source.onErrorResumeNext { e: Throwable -> Maybe.error(map(e)) }
            is Flowable<*> -> source.onErrorResumeNext { e: Throwable -> Flowable.error(map(e)) }
            is Completable -> source.onErrorResumeNext { e: Throwable -> Completable.error(map(e)) }
            else -> source
        }
    }

    companion object {
        fun create(): CallAdapter.Factory = RxCallAdapterFactory(RxJava2CallAdapterFactory.create())

        private fun map(e: Throwable): Throwable =
            if (e is HttpException && e.code() == 401) AuthException(e.message()) else e
    }
}
