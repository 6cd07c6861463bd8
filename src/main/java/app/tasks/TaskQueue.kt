package app.tasks

/** A named queue that tasks attach to. */
class TaskQueue(val name: String)
