/*
 * Tests small library rules directly: duration formatting and its unit switch, a task's single
 * queue, class lookup that returns null instead of throwing, and when a handler-backed coroutine
 * dispatcher runs work inline.
 */
package lib

import android.dispatch.HandlerDispatcher
import android.os.Handler
import android.os.Looper
import app.tasks.ActionTask
import app.tasks.TaskQueue
import app.tasks.formatDuration
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reflect.ClassLoaderHelper

/** The rules of the small library parts. */
@RunWith(RobolectricTestRunner::class)
class LibRulesTest {

    @Test
    fun durationsSwitchUnitWhereRoundingReachesAThousand() {
        // The input is in nanoseconds. 999_499 ns is 999.499 µs and rounds to 999, but 999_500 ns
        // rounds to 1000 µs, so the unit moves up and prints as 1 ms.
        assertEquals("999 µs", formatDuration(999_499))
        assertEquals("  1 ms", formatDuration(999_500))
        assertEquals("999 ms", formatDuration(999_499_999))
        // The number is padded to three places, and "s" is padded to the width of the two-letter
        // units.
        assertEquals("  1 s ", formatDuration(999_500_000))
        // A negative value keeps all its digits and widens the field rather than being cut.
        assertEquals("-999 µs", formatDuration(-999_499))
        assertEquals(" -1 ms", formatDuration(-999_500))
        assertEquals("  0 µs", formatDuration(0))
    }

    @Test
    fun aTaskStaysInItsFirstQueue() {
        var ran = false
        val task = ActionTask({ ran = true }, "tag", false, "task", true)
        val queue = TaskQueue("q1")
        task.attachToQueue(queue)
        // Attaching again to the same queue is accepted; only a different queue throws
        // IllegalStateException.
        task.attachToQueue(queue)
        assertEquals(queue, task.queue)
        val error = runCatching { task.attachToQueue(TaskQueue("q2")) }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        // execute runs the action and returns -1 for this task.
        assertEquals(-1L, task.execute())
        assertTrue(ran)
    }

    @Test
    fun missingClassesLoadAsNull() {
        assertNull(ClassLoaderHelper.loadClassSafely(LibRulesTest::class.java, "no.such.Type"))
        // String comes from the bootstrap loader, whose getClassLoader() is null, so this checks
        // the helper copes with a null loader.
        assertNull(ClassLoaderHelper.loadClassSafely(String::class.java, "no.such.Type"))
        assertEquals(TaskQueue::class.java, ClassLoaderHelper.loadClassSafely(LibRulesTest::class.java, TaskQueue::class.java.name))
    }

    @Test
    fun onlyTheImmediateDispatcherRunsInlineOnItsOwnLooper() {
        val handler = Handler(Looper.getMainLooper())
        val dispatcher = HandlerDispatcher(handler, "main")
        // On its own looper, the plain dispatcher still reports that a dispatch is needed, while
        // its immediate form runs inline.
        assertTrue(dispatcher.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(dispatcher.immediate.isDispatchNeeded(EmptyCoroutineContext))
        assertNotEquals(dispatcher, dispatcher.immediate)
        // Equality needs the same Handler instance: a second Handler on the same looper with the
        // same name is not equal.
        assertNotEquals(dispatcher, HandlerDispatcher(Handler(Looper.getMainLooper()), "main"))
    }
}
