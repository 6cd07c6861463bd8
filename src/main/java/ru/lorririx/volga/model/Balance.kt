/*
 * Groups a user's wallets and tickets with an optional timestamp, sorts wallets into cash, pass,
 * card and Google Pay kinds by type category, and decides whether the balance counts as positive.
 * It is Parcelable: the secondary constructor reads fields in the same order writeToParcel writes
 * them.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Balance(
    val wallets: List<Wallet> = emptyList(),
    val tickets: List<Ticket> = emptyList(),
    val time: Date? = null
) : Parcelable {

    /**
     * Keeps, in list order, the wallets whose type category matches any given id; a wallet with no
     * type never matches, since null is not in the array.
     */
    private fun getWalletByCategory(vararg category: Int): List<Wallet> {
        val wallets = mutableListOf<Wallet>()
        this.wallets.forEach {
            if (it.type?.categoryId in category.toTypedArray()) {
                wallets.add(it)
            }
        }
        return wallets
    }

    val cashWallet: Wallet?
        get() = getWalletByCategory(1).firstOrNull()

    val passWallets: List<Wallet>
        get() = getWalletByCategory(*WalletType.PASS_CATEGORIES.toIntArray())

    val cardWallet: Wallet?
        get() = getWalletByCategory(7).firstOrNull()

    val googlePayWallet: Wallet?
        get() = getWalletByCategory(8).firstOrNull()

    fun isPositive(hasCard: Boolean): Boolean {
        // For example, cash 0 with only a Google Pay wallet and hasCard false gives false, while
        // the same with hasCard true gives true.
        return (cashWallet?.amount ?: 0) > 0 ||
                passWallets.isNotEmpty() ||
                cardWallet != null ||
                (googlePayWallet != null && hasCard)
    }

    /**
     * Reads each list as a count followed by that many items, then the Date; changing this or
     * writeToParcel alone breaks restoring.
     */
    constructor(parcel: Parcel) : this(
        List(parcel.readInt()) { Wallet.CREATOR.createFromParcel(parcel) },
        List(parcel.readInt()) { Ticket.CREATOR.createFromParcel(parcel) },
        parcel.readSerializable() as Date?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(wallets.size)
            wallets.forEach { it.writeToParcel(this, 0) }
            writeInt(tickets.size)
            tickets.forEach { it.writeToParcel(this, 0) }
            writeSerializable(time)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Balance> {
        override fun createFromParcel(parcel: Parcel): Balance {
            return Balance(parcel)
        }

        override fun newArray(size: Int): Array<Balance?> {
            return arrayOfNulls(size)
        }
    }
}
