/*
 * Merchant id, gateway and amount for a Google Pay payment.
 */
package ru.lorririx.volga.model

import java.math.BigDecimal

data class GooglePayInfo(val merchantId: String, val gateway: String, val amount: BigDecimal)
