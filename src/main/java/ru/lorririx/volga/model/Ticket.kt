/*
 * Bought ticket that travels in bundles as a Parcelable; id, route id, price and time are written
 * and read back in that order.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A bought ticket.
 */
data class Ticket(
    val id: Long = 0,
    @SerializedName("route_id") val routeId: Long = 0,
    val price: Int = 0,
    val time: Date? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(routeId)
        parcel.writeInt(price)
        // time goes as a Serializable, so a null date survives the round trip and comes back
        // through the cast in createFromParcel.
        parcel.writeSerializable(time)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Ticket> {
        override fun createFromParcel(parcel: Parcel) =
            Ticket(parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readSerializable() as Date?)

        override fun newArray(size: Int): Array<Ticket?> = arrayOfNulls(size)
    }
}
