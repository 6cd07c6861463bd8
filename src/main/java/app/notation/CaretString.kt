/*
 * Pairs a string with an integer caret position.
 */
package app.notation

internal data class CaretString(val string: String, val caretPosition: Int)
