/*
 * Checks the presentation rules behind the ride screen's texts with real resources from
 * Robolectric: PriceFormatter's price text and icon span, RideInfoMapper's payment grouping,
 * titles and wallet error flag, and TicketTimeFormatter's bold time. Model objects are built
 * directly, so no server or activity is involved.
 */
package ride

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import app.ride.presentation.PriceFormatter
import app.ride.presentation.RideInfoMapper
import app.ride.presentation.TicketTimeFormatter
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.lorririx.volga.model.GooglePayInfo
import ru.lorririx.volga.model.Payment
import ru.lorririx.volga.model.Price
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Ticket
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletType
import util.PassIconSpan
import util.ResourceManager

/** The rules the ride screen's texts rest on. */
@RunWith(RobolectricTestRunner::class)
class RideRulesTest {

    private val rm = ResourceManager(RuntimeEnvironment.getApplication())
    private val mapper = RideInfoMapper(rm)

    /**
     * The price, the wallet id and the wallet type all carry the same category, so the category
     * alone sets the kind of payment.
     */
    private fun pay(category: Int, amount: Int, meta: Wallet.Meta? = null) =
        Payment(Price(category, amount), Wallet(id = category.toLong(), type = WalletType(category), meta = meta))

    @Test
    fun pricesShowRidesPlusIconAmountOrIconAloneOrNothing() {
        val formatter = PriceFormatter(rm)
        // Categories 2 and 3 with 1 each count as 2 rides, and categories 1 and 7 add up to 20 +
        // 10 = 30 money; the text carries exactly one PassIconSpan.
        val both = formatter.format(listOf(Price(2, 1), Price(3, 1), Price(1, 20), Price(7, 10)))
        assertEquals("2 rides +   30", both.toString())
        assertEquals(1, both.getSpans(0, both.length, PassIconSpan::class.java).size)
        assertEquals("1 ride", formatter.format(listOf(Price(2, 1))).toString())
        // A zero amount still prints as money, while no prices at all give empty text.
        assertEquals("  0", formatter.format(listOf(Price(1, 0))).toString())
        assertEquals("", formatter.format(emptyList()).toString())
    }

    @Test
    fun paymentsAreGroupedByPositionAcrossRidesAndGooglePayNeedsPurse() {
        val meta = Wallet.Meta("merchant", "gw")
        // Positions line up across rides: position 0 sums pay(1, 30) and pay(7, 20) into 50,
        // position 1 holds only the category 8 payment with wallet meta, and position 2 holds the
        // category 2 ride.
        val rides = listOf(
            Ride(payments = listOf(listOf(pay(1, 30)), listOf(pay(8, 40, meta)), listOf(pay(2, 1)))),
            Ride(payments = listOf(listOf(pay(7, 20))))
        )
        val withoutPurse = mapper.mapRides(rides, isPurse = false).payments
        // Without purse, position 1 is dropped, so the indexes kept are 0 and 2.
        assertEquals(listOf(0, 2), withoutPurse.map { it.index })
        assertEquals("  50", withoutPurse[0].priceText.toString())
        assertEquals(rm.getString(ru.datapax.yaroslavl.R.string.ride_payment_cash_btn), withoutPurse[0].buttonText)
        assertEquals(rm.getString(ru.datapax.yaroslavl.R.string.ride_payment_pass_btn), withoutPurse[1].buttonText)

        val withPurse = mapper.mapRides(rides, isPurse = true).payments
        // With purse, the category 8 payment keeps position 1, and its wallet meta becomes
        // GooglePayInfo with 40 as a BigDecimal.
        assertEquals(GooglePayInfo("merchant", "gw", BigDecimal(40)), withPurse[1].googlePayInfo)
        assertNull(withPurse[0].googlePayInfo)
    }

    @Test
    fun routeTitleTellsHowManyStationsAreMissing() {
        val station = Station(1, "A")
        fun title(ride: Ride) = mapper.mapRides(listOf(ride), false).routeTitle
        // No current station asks for several stations, a station without payments asks for one,
        // and payments give the route title.
        assertEquals(rm.getString(ru.datapax.yaroslavl.R.string.choose_several_stations), title(Ride()))
        assertEquals(rm.getString(ru.datapax.yaroslavl.R.string.choose_one_station), title(Ride(currentStation = station)))
        assertEquals(rm.getString(ru.datapax.yaroslavl.R.string.route),
            title(Ride(payments = listOf(listOf(pay(1, 1))))))
        // 13 is also the server's WALLET_ERROR, which the server sends when the cash is below the
        // price.
        assertEquals(true, mapper.mapRides(listOf(Ride(errorCode = 13)), false).showErrorNotificationWallet)
    }

    @Test
    fun ticketTimeIsBoldAfterTheComma() {
        val text = TicketTimeFormatter().formatTime(Ticket(time = Date(0)))!!
        val span = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, span.style)
        assertEquals(text.indexOf(",") + 1, (text as Spanned).getSpanStart(span))
        assertEquals(text.length, text.getSpanEnd(span))
        // A ticket without a time formats to null.
        assertNull(TicketTimeFormatter().formatTime(Ticket()))
    }
}
