/*
 * Wraps a lambda as a Task; execute runs it and returns -1.
 */
package app.tasks

class ActionTask(val action : () -> Unit,
				 tag : String,
				 isEager : Boolean,
				 name : String,
				 isDaemon : Boolean
) : Task(name, isDaemon) {
	override fun execute() : Long {
		action.invoke()
		return -1L
	}
}
