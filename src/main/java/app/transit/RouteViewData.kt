/*
 * Describes one route with its endpoints, its stations and an optional arrival, and writes them to
 * a Parcel in a fixed order that createFromParcel reads back field by field. Stations are stored
 * as a count followed by inline StationViewData records. The arrival is stored as a 0/1 presence
 * flag, followed by its record only when present. Equality and hashing use only routeId, so
 * toggling selected does not move a route within a set or map.
 */
package app.transit

import android.os.Parcel
import android.os.Parcelable

class RouteViewData(
    val routeId: Long,
    val name: String,
    val subName: String,
    val vehicleType: Int,
    val fromName: String,
    val toName: String,
    val startEndTitle: String,
    val stations: List<StationViewData>,
    val arrivals: ArrivalViewData?,
    val colorHex: String?,
    var selected: Boolean
) : Parcelable {

    /**
     * Alias of routeId, used by equals, hashCode and writeToParcel.
     */
    val id: Long get() = routeId

    fun getArrivalVehicleId() = arrivals?.vehicleId

    /**
     * Returns an empty string rather than null when no arrival is attached.
     */
    fun getArrivalRegNumber() = arrivals?.regNumber ?: ""

    // Routes are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RouteViewData

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String {
        return "RouteViewData(id=$id, name=$name, subName=$subName, vehicleType=$vehicleType," +
            " fromName=$fromName, toName=$toName, startEndTitle=$startEndTitle, stations=$stations," +
            " arrivals=$arrivals, colorHex=$colorHex, selected=$selected)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(subName)
        dest.writeInt(vehicleType)
        dest.writeString(fromName)
        dest.writeString(toName)
        dest.writeString(startEndTitle)
        dest.writeInt(stations.size)
        stations.forEach { it.writeToParcel(dest, 0) }
        // This flag tells the reader whether an ArrivalViewData record follows; a null arrival
        // writes just 0.
        if (arrivals != null) {
            dest.writeInt(1)
            arrivals.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(colorHex)
        dest.writeInt(if (selected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RouteViewData> {
        override fun createFromParcel(parcel: Parcel): RouteViewData = with (parcel) {
            RouteViewData(
                readLong(),
                readString()!!,
                readString()!!,
                readInt(),
                readString()!!,
                readString()!!,
                readString()!!,
                // Station count is written before the stations themselves
                readInt().let { count ->
                    ArrayList<StationViewData>(count).apply {
                        for (i in 0 until count)
                            this.add(StationViewData.createFromParcel(parcel))
                    }
                },
                if (readInt() != 0) ArrivalViewData.createFromParcel(parcel) else null,
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out RouteViewData?> = arrayOfNulls(size)
    }
}
