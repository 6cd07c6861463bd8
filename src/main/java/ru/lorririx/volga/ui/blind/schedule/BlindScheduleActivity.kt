/*
 * Empty activity; createArgs puts one StationViewData under the key station.
 */
package ru.lorririx.volga.ui.blind.schedule

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.transit.StationViewData

/**
 * A navigation target with no job of its own yet: the plainest activity that opens with its
 * arguments.
 */
class BlindScheduleActivity : AppCompatActivity() {
    companion object {
        /**
         * bundleOf throws IllegalArgumentException unless the value is a supported type such as
         * Parcelable or Serializable.
         */
        fun createArgs(station: StationViewData) = bundleOf("station" to station)
    }
}
