/*
 * Holds a character, a nullable character set and an optional flag, with NUL and null as defaults.
 */
package app.notation

internal data class Notation(
        val character: Char = '\u0000',
        val characterSet: String? = null,
        val isOptional: Boolean = false
)
