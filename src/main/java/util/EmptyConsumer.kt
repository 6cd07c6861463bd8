/*
 * Passed as an RxJava error consumer, it keeps a failure from reaching RxJavaPlugins' error
 * handler as an unhandled error.
 */
package util

import io.reactivex.functions.Consumer

/**
 * An error consumer that ignores the error, for streams whose failure needs no reaction.
 */
class EmptyConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {}
}
