/*
 * Holds a pass. isExpired is true only when validTo is set and lies before the current time.
 */
package model

import java.util.Date

/**
 * A pass of a school or social passenger, valid until [validTo]; one on sale costs [amount] roubles.
 */
data class SchoolPass(
    val id: Long = 0,
    val type: Type = Type.SCHOOL,
    val name: String = "",
    val validTo: Date? = null,
    val amount: Int? = null
) {
    enum class Type { RIDES, DAYS, SCHOOL, SOCIAL }

    fun isExpired(): Boolean = validTo?.before(Date()) ?: false
}
