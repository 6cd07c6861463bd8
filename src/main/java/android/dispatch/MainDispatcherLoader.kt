/*
 * Builds the main-looper dispatcher once, when the object is first used. createHandler picks the
 * most asynchronous Handler the running API level allows.
 */
package android.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlin.jvm.Volatile

internal object MainDispatcherLoader {
    /**
     * Any Throwable during creation leaves the dispatcher null instead of failing the object's
     * initialisation.
     */
    private val dispatcher: DispatcherBase? = try {
        HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
    } catch (t: Throwable) {
        null
    }

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler = when {
        // Messages from async handlers are not held back by synchronous barriers in the looper's
        // queue.
        async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                // From API 28 the public static Handler.createAsync is looked up and invoked by
                // reflection.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            }
            else -> try {
                // Between API 16 and 27, the hidden constructor's async argument is set to true.
                val asyncConstructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.java)
                asyncConstructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent; fall back to a plain Handler.
                Handler(looper)
            }
        }
        else -> Handler(looper)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
