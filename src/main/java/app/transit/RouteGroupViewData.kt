/*
 * Groups routes under one id and name, and writes the whole tree to a Parcel in a fixed order:
 * first the group fields, then a route count, then each route written inline by RouteViewData,
 * then the trailing fields. Reading follows the same order and rebuilds the list by calling
 * RouteViewData.createFromParcel count times, so a new field must be added at the same position on
 * both sides. Equality and hashing use only the id, so changing selected or the routes leaves a
 * group's set or map slot unchanged.
 */
package app.transit

import android.os.Parcel
import android.os.Parcelable

data class RouteGroupViewData(
    val id: Long,
    val name: String,
    val vehicleType: Int,
    val routes: List<RouteViewData>,
    val withSubRoutes: Boolean,
    val colorHex: String? = null,
    var selected: Boolean = false
) : Parcelable {

    // Groups are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RouteGroupViewData

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "RouteGroupViewData(id=$id, name=$name, vehicleType=$vehicleType, routes=$routes," +
            " withSubRoutes=$withSubRoutes, colorHex=$colorHex, selected=$selected)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(vehicleType)
        // The reader needs this count to know where the routes end; for two routes, the parcel
        // holds 2 followed by both route records.
        dest.writeInt(routes.size)
        routes.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(if (withSubRoutes) 1 else 0)
        dest.writeString(colorHex)
        dest.writeInt(if (selected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RouteGroupViewData> {
        override fun createFromParcel(parcel: Parcel): RouteGroupViewData = with (parcel) {
            RouteGroupViewData(
                readLong(),
                readString()!!,
                readInt(),
                // Route count is written before the routes themselves
                readInt().let { count ->
                    ArrayList<RouteViewData>(count).apply {
                        for (i in 0 until count)
                            this.add(RouteViewData.createFromParcel(parcel))
                    }
                },
                readInt() != 0,
                readString(),
                readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<out RouteGroupViewData?> = arrayOfNulls(size)
    }
}
