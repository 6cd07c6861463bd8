package app.ride.model

import android.text.Spannable
import ru.lorririx.volga.model.GooglePayInfo
import ru.lorririx.volga.model.Station

/**
 * The current ride as the ride screen shows it: titles, stations and the payment groups.
 */
data class RideInfo(
    val routeTitle: String,
    val routeTitleTxt: Spannable,
    val currentStation: Station?,
    val finalStation: Station?,
    val payments: List<PaymentInfo>,
    val showErrorNotificationWallet: Boolean
) {
    /**
     * One payment group: [index] is its position among the ride's groups, sent back on purchase.
     */
    data class PaymentInfo(
        val index: Int,
        val priceText: Spannable,
        val buttonText: String?,
        val googlePayInfo: GooglePayInfo?
    )
}
