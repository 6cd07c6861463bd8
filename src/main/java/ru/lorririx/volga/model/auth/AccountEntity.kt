package ru.lorririx.volga.model.auth

import com.google.gson.annotations.SerializedName

/**
 * The signed-in account with the token the server gave it.
 */
data class AccountEntity(
    @SerializedName("user_id") val userId: Long = 0,
    val phone: String = "",
    val token: String = ""
)
