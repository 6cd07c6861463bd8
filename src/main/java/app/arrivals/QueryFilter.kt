/*
 * Keeps the items whose mapped string matches every token of a search query; an empty query or one
 * with no tokens keeps every item.
 */
package app.arrivals

import java.util.regex.Pattern

class QueryFilter {
    private val pattern: Pattern = Pattern.compile("\\d+|[a-z]+|[A-Z]+|[а-я]+|[А-Я]+")

    /**
     * A query token must be contained, ignoring case, in one run of the item text, so "us" matches
     * "BUS" but "s1" cannot span "s" and "1".
     */
    private fun matchesToken(text: String, token: String): Boolean {
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            if (matcher.group().contains(token, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    fun <T> filter(
        routes: List<T>,
        query: String,
        mapperToStr: (T) -> String
    ): List<T> {
        val tokens = mutableListOf<String>()
        var matcher = pattern.matcher(query)
        while (matcher.find()) {
            tokens += matcher.group()
        }
        return routes.filter { route ->
            tokens.map {
                matchesToken(mapperToStr.invoke(route), it)
            }.all { it }
        }
    }
}
