/*
 * A named preset amount with its group id, read from JSON.
 */
package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

data class WalletPreset(
    val id: Long = 0,
    @SerializedName("group_id") val groupId: Int = 0,
    val name: String = "",
    val amount: Int = 0
)
