/*
 * Makes a list of found paths parcelable by writing the selected index first and then the whole
 * list as one Gson JSON string; CREATOR reads them back in that same order.
 */
package app.routes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.lorririx.volga.model.SearchPathResult

/**
 * Found paths handed to the map, with the one to draw. The paths travel as JSON.
 */
class SearchPathResults(val results: List<SearchPathResult>, val selectedIndex: Int = 0) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The int goes first, so createFromParcel must read it before the string.
        dest.writeInt(selectedIndex)
        dest.writeString(Gson().toJson(results))
    }

    companion object CREATOR : Parcelable.Creator<SearchPathResults> {
        override fun createFromParcel(parcel: Parcel): SearchPathResults {
            val index = parcel.readInt()
            // A TypeToken keeps the element type, which a plain List class loses to erasure, so
            // Gson builds SearchPathResult items and not generic maps.
            val type = object : TypeToken<List<SearchPathResult>>() {}.type
            return SearchPathResults(Gson().fromJson(parcel.readString(), type), index)
        }

        override fun newArray(size: Int): Array<SearchPathResults?> = arrayOfNulls(size)
    }
}
