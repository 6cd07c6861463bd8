package ru.lorririx.volga.model

import java.util.Date

/**
 * A balance change: a ticket bought (negative amount) or a replenishment.
 */
data class Operation(
    val id: Long = 0,
    val title: String = "",
    val amount: Int = 0,
    val time: Date? = null
)
