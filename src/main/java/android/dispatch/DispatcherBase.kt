/*
 * Sealed root for main-thread coroutine dispatchers; subclasses share its package and module.
 */
package android.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

internal sealed class DispatcherBase : MainCoroutineDispatcher()
