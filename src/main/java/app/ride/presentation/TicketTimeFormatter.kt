/*
 * Formats a ticket's time in the default locale and makes the part after the first comma bold,
 * which is the time of day. A ticket without a time gives null.
 */
package app.ride.presentation

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import java.text.SimpleDateFormat
import java.util.Locale
import ru.lorririx.volga.model.Ticket

class TicketTimeFormatter {
    fun formatTime(ticket: Ticket): Spannable? = ticket.time?.let {
        val formatter = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault())
        val date = formatter.format(it)
        SpannableString(date).apply {
            val startSpan = StyleSpan(Typeface.BOLD)
            // The +1 starts the bold just after the comma, at the space before HH:mm. If there is
            // no comma, indexOf gives -1, the start becomes 0 and the whole string turns bold.
            val commaIndex = date.indexOf(",") + 1
            setSpan(startSpan, commaIndex, date.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
