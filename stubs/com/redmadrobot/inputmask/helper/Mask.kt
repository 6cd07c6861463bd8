// Stand-in for input-mask-android's mask (com.redmadrobot:input-mask-android), which is not served:
// just the format the app uses. Built from the app's own notation model (app.notation).
package com.redmadrobot.inputmask.helper

import app.notation.CaretString
import app.notation.Notation
import app.notation.NotationState
import app.notation.Transition

/**
 * A mask such as "+7 [000] [000]-[00]-[00]": characters in brackets are entries ('0' a digit,
 * '9' an optional digit, any other a fixed character that is kept in the value); characters outside
 * are written for the user and not part of the value. Each state's parent is the state after it.
 */
internal class Mask(format: String) {

    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    private val root: NotationState = compile(format)

    /**
     * Formats [text]: typed characters that fit are kept, the others dropped, the written ones put
     * in. With [autocomplete], written characters that follow the last typed one are added too.
     */
    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var state = root
        var caret = 0
        var index = 0
        val input = text.string
        while (index < input.length) {
            val taken = state.transition(input[index])
            val next = taken ?: state.defaultTransition()
            // A typed character is used up when taken, or dropped when nothing can be written.
            if (taken != null || next == null) index++
            if (next != null) {
                next.character?.let { formatted.append(it) }
                next.altCharacter?.let { extracted.append(it) }
                state = next.state
            }
            if (index <= text.caretPosition) caret = formatted.length
        }
        if (autocomplete && text.caretPosition >= input.length) {
            var free = state.defaultTransition()
            while (free != null) {
                formatted.append(free.character)
                state = free.state
                free = state.defaultTransition()
            }
            caret = formatted.length
        }
        return Result(CaretString(formatted.toString(), caret), extracted.toString(), isComplete(state))
    }

    private fun isComplete(from: NotationState): Boolean {
        var state: NotationState? = from
        while (state != null) {
            if (state is Entry && !state.notation.isOptional) return false
            state = state.parent
        }
        return true
    }

    /** Takes a typed character that fits, or writes its fixed character. */
    private class Entry(parent: NotationState, val notation: Notation) : NotationState(parent) {
        override fun transition(character: Char): Transition? = when {
            notation.characterSet == null && character == notation.character ->
                Transition(requireParent(), character, false, character)
            notation.characterSet?.contains(character) == true ->
                Transition(requireParent(), character, notation.isOptional, character)
            else -> null
        }

        override fun defaultTransition(): Transition? =
            if (notation.characterSet == null) Transition(requireParent(), notation.character, true, notation.character) else null

        override fun toString() = "[${notation.character}] -> $parent"
    }

    /** A character written for the user: a typed one equal to it is taken in its place. */
    private class Free(parent: NotationState, val character: Char) : NotationState(parent) {
        override fun transition(character: Char): Transition? =
            if (character == this.character) Transition(requireParent(), character, false, null) else null

        override fun defaultTransition() = Transition(requireParent(), character, true, null)

        override fun toString() = "$character -> $parent"
    }

    private class End : NotationState(null) {
        override fun transition(character: Char): Transition? = null
        override fun toString() = "end"
    }

    private companion object {
        const val DIGITS = "0123456789"

        fun compile(format: String): NotationState {
            var state: NotationState = End()
            var inBrackets = false
            for (c in format.reversed()) {
                // Only '0' and '9' in brackets become typed entries here. The library also reads
                // 'A', 'a', '_' and '-' in brackets as letter or alphanumeric entries, and text in
                // curly braces as fixed characters kept in the value. This stub takes the
                // bracketed letters and symbols as fixed characters, and curly braces as written
                // characters.
                state = when {
                    c == ']' -> { inBrackets = true; continue }
                    c == '[' -> { inBrackets = false; continue }
                    !inBrackets -> Free(state, c)
                    c == '0' -> Entry(state, Notation(c, DIGITS, false))
                    c == '9' -> Entry(state, Notation(c, DIGITS, true))
                    else -> Entry(state, Notation(c))
                }
            }
            return state
        }
    }
}
