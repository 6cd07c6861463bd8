/*
 * Wallet category and display name that travel in bundles as a Parcelable. Its companion is both
 * the Parcelable creator and the home of the pass check, callable as WalletType.isPass.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Category ids: 1 cash, 7 bank card, 8 Google Pay, [PASS_CATEGORIES] passes.
 */
data class WalletType(
    @SerializedName("category_id") val categoryId: Int? = null,
    val name: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue lets a null categoryId come back as null instead of a default int.
        parcel.writeValue(categoryId)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WalletType> {
        val PASS_CATEGORIES = listOf(2, 3, 4, 5, 6)

        /**
         * Membership in PASS_CATEGORIES, and null is never a pass: isPass(3) is true, while
         * isPass(7) and isPass(null) are false.
         */
        fun isPass(categoryId: Int?): Boolean = categoryId in PASS_CATEGORIES

        override fun createFromParcel(parcel: Parcel) =
            WalletType(parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readString() ?: "")

        override fun newArray(size: Int): Array<WalletType?> = arrayOfNulls(size)
    }
}
