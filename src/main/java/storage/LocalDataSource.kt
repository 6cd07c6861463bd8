/*
 * Declares one operation, clear, that wipes locally kept user data as a Completable.
 */
package storage

import io.reactivex.Completable

/**
 * The user's data kept on the device, wiped on sign-out.
 */
interface LocalDataSource {
    fun clear(): Completable
}
