/*
 * Adapts local suggestions into SearchPoints for Rx map, labelling each with one shared header
 * name.
 */
package app.repo

import entity.LocalSuggestion
import io.reactivex.functions.Function
import search.SearchPoint

class SuggestionMapper(private val headerName: String) :
    Function<List<LocalSuggestion>, List<SearchPoint>> {
    override fun apply(it: List<LocalSuggestion>): List<SearchPoint> =
        it.map { suggestion -> suggestion.toSearchPoint(headerName) }
}
