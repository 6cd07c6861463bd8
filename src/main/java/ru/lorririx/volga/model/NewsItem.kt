/*
 * News entry that travels in bundles as a Parcelable, its four strings written and read in
 * constructor order.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry of the news feed.
 */
data class NewsItem(
    val title: String = "",
    val description: String = "",
    val link: String = "",
    val date: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(date)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NewsItem> {
        /**
         * A null string from the parcel becomes empty, matching the non-null defaults.
         */
        override fun createFromParcel(parcel: Parcel) = NewsItem(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<NewsItem?> = arrayOfNulls(size)
    }
}
