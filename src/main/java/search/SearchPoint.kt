/*
 * A search place that can be put into a Bundle through Parcelable; writeToParcel and
 * createFromParcel must keep the same field order.
 */
package search

import android.os.Parcel
import android.os.Parcelable

/**
 * A place picked in search (a suggestion, a station or a map point), under an optional list header.
 */
data class SearchPoint(
    val name: String? = null,
    val address: String? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val header: String? = null
) : Parcelable {

    /**
     * Writes name, address, lat, lng and header in that order; createFromParcel reads them back in
     * the same order, so adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeString(header)
    }

    /**
     * 0: the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SearchPoint> {
        override fun createFromParcel(parcel: Parcel) = SearchPoint(
            parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel.readString()
        )

        override fun newArray(size: Int): Array<SearchPoint?> = arrayOfNulls(size)
    }
}
