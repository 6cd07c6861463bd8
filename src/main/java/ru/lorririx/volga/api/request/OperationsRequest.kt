package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

/**
 * Filters of the operations list; null dates mean no bound.
 */
data class OperationsRequest(
    @SerializedName("date_from") val dateFrom: String? = null,
    @SerializedName("date_to") val dateTo: String? = null
)
