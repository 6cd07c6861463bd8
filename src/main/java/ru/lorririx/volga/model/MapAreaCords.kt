/*
 * Visible map bounds that can travel in a bundle as a Parcelable.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The visible map area: west and east longitudes, north and south latitudes.
 */
data class MapAreaCords(
    val leftLng: Double,
    val topLat: Double,
    val rightLng: Double,
    val bottomLat: Double
) : Parcelable {

    /**
     * The four doubles go out west, north, east, south; createFromParcel passes its reads to the
     * constructor by position, so this order and the constructor's must stay the same.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(leftLng)
        parcel.writeDouble(topLat)
        parcel.writeDouble(rightLng)
        parcel.writeDouble(bottomLat)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MapAreaCords> {
        override fun createFromParcel(parcel: Parcel) =
            MapAreaCords(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<MapAreaCords?> = arrayOfNulls(size)
    }
}
