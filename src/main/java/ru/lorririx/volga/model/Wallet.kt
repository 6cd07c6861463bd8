/*
 * Account wallet read from JSON and carried in bundles. Its parcel form flattens the nested Meta
 * into two strings after the id, type and amount, and createFromParcel reads them back in that
 * order.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A purse of the account: cash (amount in roubles), a pass, or a linked card.
 */
data class Wallet(
    val id: Long = 0,
    val type: WalletType? = null,
    val amount: Int? = null,
    val meta: Meta? = null
) : Parcelable {

    /** Payment gateway data of card and Google Pay wallets. */
    data class Meta(
        @SerializedName("merchant_id") val merchantId: String? = null,
        val gateway: String? = null
    )

    /**
     * writeValue is used for amount so that a null Int round-trips; type is nested through its own
     * Parcelable code.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeParcelable(type, flags)
        parcel.writeValue(amount)
        parcel.writeString(meta?.merchantId)
        parcel.writeString(meta?.gateway)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Wallet> {
        override fun createFromParcel(parcel: Parcel): Wallet {
            val id = parcel.readLong()
            val type = parcel.readParcelable<WalletType>(WalletType::class.java.classLoader)
            // readValue gives back the boxed Int or null, matching the writeValue above.
            val amount = parcel.readValue(Int::class.java.classLoader) as Int?
            val merchantId = parcel.readString()
            val gateway = parcel.readString()
            // Meta is rebuilt only when at least one of its two strings came back non-null;
            // otherwise the wallet comes back with meta null.
            val meta = if (merchantId == null && gateway == null) null else Meta(merchantId, gateway)
            return Wallet(id, type, amount, meta)
        }

        override fun newArray(size: Int): Array<Wallet?> = arrayOfNulls(size)
    }
}
