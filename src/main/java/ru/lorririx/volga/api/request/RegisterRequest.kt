/*
 * Gson request body carrying a phone number plus two flags sent under the try_number and
 * try_notification keys.
 */
package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
        val phone: String,
        @SerializedName("try_number") val tryNumber: Int,
        @SerializedName("try_notification") val tryPush: Boolean
)
