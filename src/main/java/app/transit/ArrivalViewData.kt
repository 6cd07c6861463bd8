/*
 * Carries one arrival's display fields and flattens them into an Android Parcel, which the route
 * and station parcels also embed inline.
 */
package app.transit

import android.os.Parcel
import android.os.Parcelable

data class ArrivalViewData(
    val vehicleId: String?,
    val stationId: Long,
    val regNumber: String,
    val time: String,
    val extraTime: String?,
    val disabledSupport: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vehicleId)
        dest.writeLong(stationId)
        dest.writeString(regNumber)
        dest.writeString(time)
        dest.writeString(extraTime)
        // The boolean is stored as 1 or 0, and the reader treats any non-zero int as true, so both
        // sides must keep every field in the same order.
        dest.writeInt(if (disabledSupport) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ArrivalViewData> {
        override fun createFromParcel(parcel: Parcel) = with (parcel) {
            ArrivalViewData(
                readString(),
                readLong(),
                readString()!!,
                readString()!!,
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out ArrivalViewData?> = arrayOfNulls(size)
    }
}
