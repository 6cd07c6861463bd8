/*
 * Compound view showing a ride's route and its start and end stations. A tap on the start button,
 * or anywhere on the end station layout, is forwarded to listeners set by the host. setData fills
 * the labels and chooses which icons, connecting line and pick buttons show, based on whether the
 * route is fixed and which stations are known.
 */
package ru.lorririx.volga.ui.ride

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import od.Ride
import util.setVisibleOrInvisible
import util.setVisible
import ru.datapax.yaroslavl.R

class RideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Both are null by default, so taps are ignored until the host assigns them.
   */
  var startBtnListener: (() -> Unit)? = null
  var endBtnListener: (() -> Unit)? = null

  private val startStationBtn get() = findViewById<View>(R.id.startStationBtn)
  private val endStationLayout get() = findViewById<View>(R.id.endStationLayout)
  private val endStationBtn get() = findViewById<View>(R.id.endStationBtn)
  private val routeLabel get() = findViewById<TextView>(R.id.routeLabel)
  private val fromStationLabel get() = findViewById<TextView>(R.id.fromStationLabel)
  private val yourAreHereLabel get() = findViewById<View>(R.id.yourAreHereLabel)
  private val endStationLabel get() = findViewById<TextView>(R.id.endStationLabel)
  private val startStationIcon get() = findViewById<View>(R.id.startStationIcon)
  private val endStationIcon get() = findViewById<View>(R.id.endStationIcon)
  private val line get() = findViewById<View>(R.id.line)

  init {
    LayoutInflater.from(context).inflate(R.layout.ride_view, this)
    startStationBtn.setOnClickListener {
      startBtnListener?.invoke()
    }
    // The end click is bound to the whole end station layout, not only to endStationBtn.
    endStationLayout.setOnClickListener {
      endBtnListener?.invoke()
    }
  }

  fun setData(ride: Ride) {
    routeLabel.text = ride.routeName()
    fromStationLabel.setVisible(ride.fromStation() != null)
    val hasFromStation = ride.fromStation() != null
    fromStationLabel.text = ride.fromStation()?.name
    // The label uses setVisibleOrInvisible rather than setVisible, unlike fromStationLabel just
    // above.
    yourAreHereLabel.setVisibleOrInvisible(hasFromStation)
    endStationLabel.setVisibleOrInvisible(ride.toStation() != null)
    endStationLabel.text = ride.toStation()?.name

    // On a fixed route the icons and line always show, and a pick button replaces each missing
    // station. For example, a known start with no end shows only endStationBtn. Otherwise both
    // buttons are hidden, the start icon and line follow the start station, and the end icon
    // follows the end station.
    if(ride.isFixedRoute()) {
      startStationIcon.setVisible(true)
      endStationIcon.setVisible(true)
      line.setVisible(true)
      startStationBtn.setVisible(ride.fromStation() == null)
      endStationBtn.setVisible(ride.toStation() == null)
    } else {
      startStationIcon.setVisible(ride.fromStation() != null)
      endStationIcon.setVisibleOrInvisible(ride.toStation() != null)
      line.setVisible(ride.fromStation() != null)
      startStationBtn.setVisible(false)
      endStationBtn.setVisible(false)
    }

  }
}
