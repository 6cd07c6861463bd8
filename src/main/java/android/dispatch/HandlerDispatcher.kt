/*
 * Runs coroutine blocks by posting them to an Android Handler. The plain variant always posts. The
 * immediate variant runs inline when the caller is already on the handler's looper. Each plain
 * instance builds its immediate twin while it is constructed, and equality tells the two apart by
 * that flag.
 */
package android.dispatch

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Volatile
import kotlinx.coroutines.InternalCoroutinesApi

internal class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val isImmediate: Boolean
) : DispatcherBase() {

    @Volatile private var _immediate: HandlerDispatcher? = if (isImmediate) this else null

    /**
     * An immediate instance has _immediate set to itself, so it returns itself and no further
     * dispatcher is built. A plain instance creates one immediate twin, whose own immediate is
     * that twin.
     */
    override val immediate: HandlerDispatcher = _immediate ?: HandlerDispatcher(handler, name, true).also {
        _immediate = it
    }

    constructor(
        handler: Handler,
        name: String? = null
    ) : this(handler, name, false)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // A plain dispatcher always needs a dispatch. An immediate one needs it only when called
        // off the handler's looper; on that looper the coroutine resumes in place.
        return !isImmediate || Looper.myLooper() != handler.looper
    }

    /**
     * Equality needs the same handler and the same immediacy, so the immediate and plain variants
     * of one handler differ; the hash depends only on handler identity.
     */
    override fun equals(other: Any?): Boolean {
        return other is HandlerDispatcher &&
                other.handler === handler && other.isImmediate == isImmediate
    }

    override fun hashCode(): Int {
        return System.identityHashCode(handler)
    }

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String {
        // If the internal coroutines name is absent, the label is the given name or the handler's
        // string, with ".immediate" added for the immediate variant.
        return toStringInternalImpl() ?: (name ?: handler.toString()).let {
            if (isImmediate) "$it.immediate" else it
        }
    }
}
