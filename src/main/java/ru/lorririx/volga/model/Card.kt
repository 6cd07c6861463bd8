/*
 * Transport card that comes from JSON and also travels in bundles as a Parcelable. The parcel
 * methods write the five fields in constructor order and createFromParcel reads them back in that
 * same order, so the two must change together.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A transport card bound to the account.
 */
data class Card(
    val id: String = "",
    val number: String = "",
    @SerializedName("cash_value") val cashValue: Int = 0,
    @SerializedName("pass_value") val passValue: String? = null,
    val blocked: Boolean = false
) : Parcelable {

    /**
     * blocked is written as an int, 1 or 0, and read back as true for any nonzero value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(number)
        parcel.writeInt(cashValue)
        parcel.writeString(passValue)
        parcel.writeInt(if (blocked) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Card> {
        /**
         * A null id or number read from the parcel becomes an empty string, while passValue keeps
         * its null.
         */
        override fun createFromParcel(parcel: Parcel) = Card(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(),
            parcel.readString(), parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<Card?> = arrayOfNulls(size)
    }
}
