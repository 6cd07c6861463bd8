/*
 * Turns the rides of one selection into a RideInfo for display. The route text, stations and error
 * flag come from the first ride. Payments are regrouped by position, so group n collects the n-th
 * payment list of every ride, for up to three groups. Each non-empty group becomes a PaymentInfo
 * with price text, a button label and optional Google Pay data.
 */
package app.ride.presentation

import app.ride.model.RideInfo
import util.ResourceManager
import java.math.BigDecimal
import ru.lorririx.volga.model.GooglePayInfo
import ru.lorririx.volga.model.Payment
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.WalletType
import ru.datapax.yaroslavl.R

class RideInfoMapper(private val resourceProvider: ResourceManager) {
    private val priceFormatter = PriceFormatter(resourceProvider)
    private val routeFormatter = RouteFormatter()

    /**
     * rides must not be empty, since first() throws on an empty list.
     */
    fun mapRides(rides: List<Ride>,
                 isPurse: Boolean): RideInfo = rides.first().let { ride ->
        RideInfo(
                routeTitle = routeTitle(ride),
                routeTitleTxt = routeFormatter.format(ride.route),
                currentStation = ride.currentStation,
                finalStation = ride.endStation,
                payments = listOf(
                        rides.mapNotNull { it.payments.getOrNull(0) }.flatten(),
                        rides.filter { it.payments.size > 1 }.map { it.payments[1] }.flatten(),
                        rides.filter { it.payments.size > 2 }.map { it.payments[2] }.flatten()
                ).filter { it.isNotEmpty() }.mapIndexed { index, item ->
                    val googlePayInfo = findGooglePayInfo(item)
                    // Indexes are assigned before Google Pay groups are dropped, so the kept
                    // groups can have gaps. For example, groups 0, 1 and 2 with group 1 dropped
                    // keep indexes 0 and 2.
                    if (!isPurse && googlePayInfo != null) null // Google Pay groups are kept only when isPurse is set
                    else RideInfo.PaymentInfo(index, buildPriceText(item), paymentButtonText(item), googlePayInfo)
                }.filterNotNull(),
                showErrorNotificationWallet = ride.errorCode == 13
        )
    }

    private fun routeTitle(ride: Ride): String = ride.let {
        // Each missing station adds 1, so a count of 2 means both the current and end stations are
        // null.
        val stationCount = it.currentStation.checkNull() + it.endStation.checkNull()
        when {
            // Having payments takes precedence over the station count.
            it.payments.isNotEmpty() -> R.string.route
            stationCount == 2 -> R.string.choose_several_stations
            else -> R.string.choose_one_station
        }.let(resourceProvider::getString)
    }

    private fun buildPriceText(payments: List<Payment>) = payments.mapNotNull { it.price }.let(priceFormatter::format)

    private fun findGooglePayInfo(payments: List<Payment>): GooglePayInfo? {
        val firstGooglePayment: Payment? = payments.find {
            // The first payment with wallet category 8 supplies the merchant data; if its wallet
            // has no meta, no GooglePayInfo is made.
            it.wallet?.type?.categoryId == 8
        }
        return firstGooglePayment?.wallet?.meta?.let { meta ->
            val nonPassAmount = payments.mapNotNull { it.price }.let(priceFormatter::sumNonPassAmounts)
            // A missing merchant id or gateway becomes an empty string. The amount is the group's
            // non-pass sum, so prices of 30 non-pass and 1 pass give 30.
            GooglePayInfo(meta.merchantId ?: "", meta.gateway ?: "", BigDecimal(nonPassAmount))
        }
    }

    private fun paymentButtonText(payments: List<Payment>): String? {
        val categoryId = payments.firstOrNull()?.wallet?.type?.categoryId
        return when {
            // Any pass in the group gives the pass label even when the first payment has another
            // category.
            payments.any { WalletType.isPass(it.wallet?.type?.categoryId) } ->
                resourceProvider.getString(R.string.ride_payment_pass_btn)
            // Apart from passes, only the first payment's category decides the label; categories
            // other than 7 and 1 give null.
            payments.isNotEmpty() && categoryId == 7 ->
                resourceProvider.getString(R.string.ride_payment_card_btn)
            payments.isNotEmpty() && categoryId == 1 ->
                resourceProvider.getString(R.string.ride_payment_cash_btn)
            else -> null
        }
    }

    private fun Station?.checkNull() = if (this == null) 1 else 0

}
