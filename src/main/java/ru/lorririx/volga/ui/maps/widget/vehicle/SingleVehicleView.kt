/*
 * Card for a single vehicle: plate, registration number, disabled-access icon, subscription icon
 * and two arrival labels. bind fills all of them in one call. showArrivals must be set before
 * bind, because setArrivals reads it then and the labels are not refreshed if the flag changes
 * later.
 */
package ru.lorririx.volga.ui.maps.widget.vehicle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.transit.ArrivalViewData
import util.setShown
import ru.lorririx.volga.ui.widget.RegNumberView
import ru.lorririx.volga.ui.widget.VehiclePlateView
import ru.datapax.yaroslavl.R

class SingleVehicleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  var showArrivals = true

  init {
    LayoutInflater.from(context).inflate(R.layout.single_vehicle_view, this)
  }

  private fun updateDisabledSupport(disabledSupport: Boolean, arrival: ArrivalViewData?) {
    val disabled = findViewById<ImageView>(R.id.disabledSupportImage)
    // The icon shows if either the vehicle itself or the given arrival reports disabled support; a
    // null arrival adds nothing.
    disabled.setShown(disabledSupport || arrival?.disabledSupport == true)
  }

  private fun setArrivals(arrival: ArrivalViewData?) {
    val arrivalTime = findViewById<TextView>(R.id.arrivalFirstLabel)
    val extraTime = findViewById<TextView>(R.id.arrivalOthersLabel)
    // Each label shows only when arrivals are enabled and its own text is non-empty. For example,
    // a time with a null extraTime shows just the first label.
    arrivalTime.setShown(showArrivals && !arrival?.time.isNullOrEmpty())
    extraTime.setShown(showArrivals && !arrival?.extraTime.isNullOrEmpty())
    arrivalTime.text = arrival?.time
    extraTime.text = arrival?.extraTime

  }

  fun bind(
    name: String, vehicleTypeId: Int, regNumber: String,
    colorHex: String?,
      disabledSupport : Boolean, showSubscriptionIcon : Boolean, arrival: ArrivalViewData?
  ) {
    findViewById<VehiclePlateView>(R.id.vehiclePlateView).setVehicle(name, vehicleTypeId, colorHex)
    findViewById<RegNumberView>(R.id.regNumberView).setData(regNumber)
    setArrivals(arrival)
    updateDisabledSupport(disabledSupport, arrival)
    // надпись о заполненности задаётся, но остаётся скрытой
    findViewById<TextView>(R.id.capacityLabel).run {
      text = "полный"
      setShown(false)
    }
    findViewById<ImageView>(R.id.subscriptionIcon).setShown(showSubscriptionIcon)
  }

}
