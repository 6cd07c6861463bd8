package ru.lorririx.volga.ui.ride

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.ride_view.view.*
import od.Ride
import re.setInvisible
import re.setVisible
import ru.datapax.yaroslavl.R

class RideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

  var startBtnListener: (() -> Unit)? = null
  var endBtnListener: (() -> Unit)? = null

  init {
    LayoutInflater.from(context).inflate(R.layout.ride_view, this)
    startStationBtn.setOnClickListener {
      startBtnListener?.invoke()
    }
    endStationLayout.setOnClickListener {
      endBtnListener?.invoke()
    }
  }

  /**
   * On fixed routes, icons and the line always show, and a pick button appears only for a missing
   * station. Otherwise the buttons are hidden, and the icons and line depend on which stations are
   * set.
   */
  fun setData(ride: Ride) {
    routeLabel.text = ride.routeName()
    fromStationLabel.setVisible(ride.fromStation() != null)
    val hasFromStation = ride.fromStation() != null
    fromStationLabel.text = ride.fromStation()?.name
    yourAreHereLabel.setInvisible(hasFromStation)
    endStationLabel.setInvisible(ride.toStation() != null)
    endStationLabel.text = ride.toStation()?.name

    if(ride.isFixedRoute()) {
      startStationIcon.setVisible(true)
      endStationIcon.setVisible(true)
      line.setVisible(true)
      startStationBtn.setVisible(ride.fromStation() == null)
      endStationBtn.setVisible(ride.toStation() == null)
    } else {
      startStationIcon.setVisible(ride.fromStation() != null)
      endStationIcon.setInvisible(ride.toStation() != null)
      line.setVisible(ride.fromStation() != null)
      startStationBtn.setVisible(false)
      endStationBtn.setVisible(false)
    }

  }
}
