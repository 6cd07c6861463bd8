/*
 * Base for named units of work that belong to at most one TaskQueue. queue has a private setter,
 * so attachToQueue is the only way to set it, and that method enforces the one-queue rule.
 * nextExecuteNanos starts at -1 and is set only from outside this class.
 */
package app.tasks

abstract class Task(val name : String, val isDaemon : Boolean = true) {
	/** The queue this task is attached to; a task belongs to at most one queue. */
	var queue: TaskQueue? = null
		private set

	var nextExecuteNanos: Long = -1L

	/** Attach a task to a non-null [queue].  */
	fun attachToQueue(queue : TaskQueue) {
		// Attaching again to the same queue does nothing; a different queue throws.
		if (this.queue === queue) return

		if (this.queue != null) {
			throw IllegalStateException("task is in multiple queues")
		}
		this.queue = queue
	}

	override fun toString() : String {
		return name
	}

	/** Runs the task. */
	abstract fun execute() : Long
}
