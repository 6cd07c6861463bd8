/*
 * Gives the current time as a new Date, one place where callers read "now" from.
 */
package util

import java.util.Date

object DateProvider {
    fun now(): Date = Date()
}
