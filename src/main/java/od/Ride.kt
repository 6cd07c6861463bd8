/*
 * Wraps RideInfo for the ride screen, exposing the title, route name, start and end stations and
 * payment groups. For a fixed route the payments list is empty, so prices returns an empty list
 * too.
 */
package od

import android.text.Spannable
import app.ride.model.RideInfo
import ru.lorririx.volga.model.Station

/**
 * The ride screen's model, read through methods. A ride with no payment groups is a fixed route:
 * its price is known only once both stations are picked.
 */
class Ride(private val info: RideInfo) {

    fun title(): CharSequence = info.routeTitle

    fun routeName(): CharSequence = info.routeTitleTxt

    fun fromStation(): Station? = info.currentStation

    fun toStation(): Station? = info.finalStation

    fun isFixedRoute(): Boolean = info.payments.isEmpty()

    fun prices(): List<Price> = info.payments.map { Price(it) }

    /** A payment group with its price text. */
    class Price(val payment: RideInfo.PaymentInfo) {
        fun text(): Spannable = payment.priceText
    }
}
