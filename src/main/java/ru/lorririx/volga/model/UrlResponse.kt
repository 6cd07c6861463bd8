package ru.lorririx.volga.model

/**
 * A page to open in the browser, e.g. a payment form.
 */
data class UrlResponse(val url: String = "")
