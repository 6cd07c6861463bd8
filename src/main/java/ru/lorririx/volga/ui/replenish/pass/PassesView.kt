/*
 * Displays a customer's passes grouped by type. Rides and days passes go into two recycler lists,
 * each with a warning label, and school and social passes go into UniquePassListView widgets. The
 * view starts hidden after init inflates its layout and sets up the lists, and setPasses makes it
 * visible and fills every section. The click listener and the transport icon flag are pushed into
 * the child widgets whenever they are assigned.
 */
package ru.lorririx.volga.ui.replenish.pass

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.SchoolPass
import model.SchoolPass.Type
import model.SchoolPass.Type.DAYS
import model.SchoolPass.Type.RIDES
import model.SchoolPass.Type.SCHOOL
import model.SchoolPass.Type.SOCIAL
import md.PassAdapter
import decoration.GridSpacingDecoration
import decoration.SpacingDecoration
import util.dpToPx
import util.setVisible
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.school.widget.UniquePassListView

class PassesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Two separate adapters share one item layout, so each list keeps its own items.
   */
  private val ridesAdapter = PassAdapter(R.layout.replenish_pass_item)
  private val daysAdapter = PassAdapter(R.layout.replenish_pass_item)

  /**
   * Each access looks the view up again, so these getters only work after init has inflated
   * passes_view into this layout.
   */
  private val ridesPassRecycler get() = findViewById<RecyclerView>(R.id.ridesPassRecycler)
  private val daysPassRecycler get() = findViewById<RecyclerView>(R.id.daysPassRecycler)
  private val ridesWarningLabel get() = findViewById<View>(R.id.ridesWarningLabel)
  private val daysWarningLabel get() = findViewById<View>(R.id.daysWarningLabel)
  private val schoolPassView get() = findViewById<UniquePassListView>(R.id.schoolPassView)
  private val socialPassView get() = findViewById<UniquePassListView>(R.id.socialPassView)
  private val emptyLabel get() = findViewById<View>(R.id.emptyLabel)

  /**
   * The setter only stores the value and forwards it to the school, social, rides and days
   * widgets, so one listener receives taps from every section.
   */
  var onPassClickListener: ((SchoolPass) -> Unit)? = null
    set(value) {
      field = value
      schoolPassView.setPassClickListener(value)
      socialPassView.setPassClickListener(value)
      ridesAdapter.setPassClickListener(value)
      daysAdapter.setPassClickListener(value)
    }

  /**
   * The new value reaches only the rides and days adapters, not the school and social views.
   */
  var showTransportIcon = true
    set(value) {
      field = value
      ridesAdapter.setShowTransportIcon(value)
      daysAdapter.setShowTransportIcon(value)
    }

  init {
    // Inflating with this as the root attaches the layout's children directly to this
    // LinearLayout.
    LayoutInflater.from(context).inflate(R.layout.passes_view, this)
    val padding = dpToPx(16, resources)
    setPadding(padding, 0, padding, padding)
    orientation = VERTICAL
    // The view stays hidden until the first setPasses call.
    setVisible(false)

    setupRecyclers()
  }

  private fun setupRecyclers() {
    ridesPassRecycler.let {
      it.adapter = ridesAdapter
    }
    daysPassRecycler.let {
      it.adapter = daysAdapter
    }

    // The resource flag picks the layout: single-column lists with 6dp spacing, or 4-column grids
    // with 8dp spacing.
    if (resources.getBoolean(R.bool.passes_full_text)) {
      ridesPassRecycler.layoutManager = LinearLayoutManager(context)
      daysPassRecycler.layoutManager = LinearLayoutManager(context)
      val spacing = dpToPx(6, resources)
      daysPassRecycler.addItemDecoration(SpacingDecoration(spacing, edgeSpacing = 0))
      ridesPassRecycler.addItemDecoration(SpacingDecoration(spacing, edgeSpacing = 0))
    } else {
      ridesPassRecycler.layoutManager = GridLayoutManager(context, 4)
      daysPassRecycler.layoutManager = GridLayoutManager(context, 4)
      val spacing = dpToPx(8, resources)
      daysPassRecycler.addItemDecoration(GridSpacingDecoration(4, spacing))
      ridesPassRecycler.addItemDecoration(GridSpacingDecoration(4, spacing))
    }
  }

  /**
   * A type missing from the map counts as an empty list, which hides that section. For example,
   * {RIDES: [a]} shows only the rides label and list and keeps the empty label hidden.
   */
  fun setPasses(passes: Map<Type, List<SchoolPass>>) {
    setVisible(true)
    val rides = passes.getOrElse(RIDES, { listOf() })
    val days = passes.getOrElse(DAYS, { listOf() })
    val school = passes.getOrElse(SCHOOL, { listOf() })
    val social = passes.getOrElse(SOCIAL, { listOf() })

    ridesWarningLabel.setVisible(rides.isNotEmpty())
    ridesPassRecycler.setVisible(rides.isNotEmpty())
    daysWarningLabel.setVisible(days.isNotEmpty())
    daysPassRecycler.setVisible(days.isNotEmpty())
    schoolPassView.setVisible(school.isNotEmpty())
    socialPassView.setVisible(social.isNotEmpty())

    ridesAdapter.setItems(rides)
    daysAdapter.setItems(days)
    schoolPassView.setData(school)
    socialPassView.setData(social)

    // The empty label shows when no list in the map has items, including an empty map; hasAnyPass
    // checks every value, not just the four types read above.
    emptyLabel.setVisible(!hasAnyPass(passes))
  }

  private fun hasAnyPass(passes: Map<Type, List<SchoolPass>>): Boolean {
    return passes.values.any { it.isNotEmpty() }
  }
}
