/*
 * Holds only a shared java.util.logging logger, named after TaskRunner's class.
 */
package app.tasks

import java.util.logging.Logger

/** Runs the tasks of the queues; [logger] records what each task does. */
object TaskRunner {
    val logger: Logger = Logger.getLogger(TaskRunner::class.java.name)
}
