package ru.lorririx.volga.model

/**
 * One entry of the config's address-suggestion filter.
 */
data class SuggestionFilter(val value: String? = null)
