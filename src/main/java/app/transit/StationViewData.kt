/*
 * Represents one station with its location, an optional arrival and a selection flag, and writes
 * it to a Parcel in the same order createFromParcel reads it back. The arrival is stored as a 0/1
 * flag, followed by its record only when present. Routes embed these station records inline.
 */
package app.transit

import android.os.Parcel
import android.os.Parcelable
import ru.lorririx.volga.model.Station

data class StationViewData(
    val id: Long,
    val name: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val arrival: ArrivalViewData?,
    var isSelected: Boolean
) : Parcelable {

    /**
     * Returns a new instance with the given arrival and all other fields copied, leaving this
     * instance unchanged.
     */
    fun withArrival(arrival: ArrivalViewData) =
        StationViewData(id, name, address, lat, lng, arrival, isSelected)

    // Stations are identified by id only
    override fun equals(other: Any?) = (other as? StationViewData)?.let { it.id == id } ?: false

    override fun hashCode() = id.hashCode()

    /**
     * Keeps only id and name for the Station model.
     */
    fun toStation() = Station(id, name)

    override fun toString(): String {
        return "StationViewData(id=$id, name=$name, address=$address, lat=$lat, lng=$lng," +
            " arrival=$arrival, isSelected=$isSelected)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(address)
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        if (arrival != null) {
            dest.writeInt(1)
            arrival.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<StationViewData> {
        override fun createFromParcel(parcel: Parcel) = with (parcel) {
            StationViewData(
                readLong(),
                readString()!!,
                readString()!!,
                readDouble(),
                readDouble(),
                if (readInt() != 0) ArrivalViewData.createFromParcel(parcel) else null,
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out StationViewData?> = arrayOfNulls(size)
    }
}
