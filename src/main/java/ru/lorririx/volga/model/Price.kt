/*
 * An amount with the wallet category it applies to, if any.
 */
package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("wallet_category_id") val walletCategoryId: Int? = null,
    val amount: Int = 0
)
