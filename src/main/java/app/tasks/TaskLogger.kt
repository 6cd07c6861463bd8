package app.tasks

/** Logs a single task action. */
fun log(task : Task, queue : TaskQueue, action : String) {
	logTask(task, queue, action)
}

/**
 * Formats [ns] as a short human-readable duration, padded to 6 characters.
 */
fun formatDuration(ns : Long) : String {
	val s = when {
		// Kotlin division truncates, so negatives round away from zero. The 999500 bounds switch
		// unit where rounding would reach 1000: 999499 ns gives "999 µs", 999500 gives "1 ms".
		ns <= -999500000 -> "${(ns - 500000000) / 1000000000} s "
		ns <= -999500 -> "${(ns - 500000) / 1000000} ms"
		ns <= 0 -> "${(ns - 500) / 1000} \u00b5s"
		ns < 999500 -> "${(ns + 500) / 1000} \u00b5s"
		ns < 999500000 -> "${(ns + 500000) / 1000000} ms"
		else -> "${(ns + 500000000) / 1000000000} s "
	}
	// Pads on the left to width 6; longer text is not cut.
	return String.format("%6s", s)
}

private fun logTask(task : Task, queue : TaskQueue, action : String) {
	TaskRunner.logger.fine("${queue.name} ${"%-22s".format(action)}: ${task.name}")
}
