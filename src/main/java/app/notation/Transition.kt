/*
 * Bundles a target state with a nullable character, an optional flag and a nullable alternative
 * character.
 */
package app.notation

internal class Transition(
        val state: NotationState,
        val character: Char?,
        val optional: Boolean,
        val altCharacter: Char?
)
