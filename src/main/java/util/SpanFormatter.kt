/*
 * Fills a format with spanned arguments by editing a SpannableStringBuilder copy in place. join
 * appends two texts around a plain separator.
 */
package util

import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * String.format for texts with spans: each %s (or %1$s…) is replaced by its argument with the
 * argument's spans kept.
 */
object SpanFormatter {

    /**
     * Group 1 catches an optional position such as 2$.
     */
    private val placeholder = Regex("%(\\d+\\$)?s")

    fun format(format: CharSequence, vararg args: CharSequence): Spannable {
        val out = SpannableStringBuilder(format)
        var next = 0
        var shift = 0
        placeholder.findAll(format).forEach { match ->
            val index = match.groupValues[1].dropLast(1).toIntOrNull()?.minus(1) ?: next++
            val arg = args.getOrNull(index) ?: return@forEach
            out.replace(match.range.first + shift, match.range.last + 1 + shift, arg)
            // Matches come from the original format, so shift maps them into out after earlier
            // replacements. Replacing %s (2 chars) with a 5-char argument moves every later match
            // by +3.
            shift += arg.length - match.value.length
        }
        return out
    }

    fun join(first: CharSequence, second: CharSequence, separator: String): Spannable =
        SpannableStringBuilder(first).append(separator).append(second)
}
