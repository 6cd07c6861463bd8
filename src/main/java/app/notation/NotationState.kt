/*
 * Abstract state with a nullable parent, whose subclasses return a Transition or null per
 * character; requireParent throws when the parent is null.
 */
package app.notation

internal abstract class NotationState(val parent: NotationState?) {
    abstract fun transition(character: Char): Transition?
    open fun defaultTransition(): Transition? = null
    open fun requireParent(): NotationState{
        return parent!!
    }

    abstract override fun toString(): String
}
