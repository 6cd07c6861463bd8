/*
 * Shows a route name on a background colour: the parsed colour when the string parses, otherwise
 * the vehicle type's drawable.
 */
package ru.lorririx.volga.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.vehicle.VehicleTypeLabels

/**
 * A route plate: the route's name on the route's colour, or on its vehicle type's colour.
 */
class VehiclePlateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setVehicle(name: String, vehicleTypeId: Int, colorHex: String?) {
        text = name
        // Color.parseColor throws on bad input and runCatching turns that into null, so "#1E88E5"
        // sets that colour while "blue-ish" or null falls back to the type's drawable.
        val color = colorHex?.let { runCatching { Color.parseColor(it) }.getOrNull() }
        if (color != null) setBackgroundColor(color) else setBackgroundResource(VehicleTypeLabels().getIconRes(vehicleTypeId))
    }
}
