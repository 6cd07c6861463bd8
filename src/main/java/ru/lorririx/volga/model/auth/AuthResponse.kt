/*
 * Holds a code length and an auth type string, filled from the JSON keys named in the Gson
 * annotations. It is Parcelable, so it can be passed in Intents or Bundles.
 */
package ru.lorririx.volga.model.auth

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AuthResponse(@SerializedName("code_length") val codeLength: Int,
                        @SerializedName("auth_type") val authType: String,
) : Parcelable {
    companion object {
        const val PUSH = "Push"
        const val SMS = "SMS"
        const val FLASH_CALL = "FlashCall"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthResponse> {
            override fun createFromParcel(parcel: Parcel): AuthResponse {
                // Reads fields in the same order writeToParcel writes them, the int and then the
                // string. A null string in the parcel throws here.
                return AuthResponse(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AuthResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(codeLength)
        dest.writeString(authType)
    }
}
