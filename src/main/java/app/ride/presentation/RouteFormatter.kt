/*
 * Formats a route as its title and its "№"-prefixed name joined by ", ", or as an empty span when
 * there is no route.
 */
package app.ride.presentation

import android.text.Spannable
import android.text.SpannableString
import util.SpanFormatter
import ru.lorririx.volga.model.Route

class RouteFormatter {

    fun format(route: Route?): Spannable {
        return if (route != null) {
            val routeTitle = route.title
            val routeName = "№" + route.name
            SpanFormatter.join(routeTitle, routeName, ", ")
        } else SpannableString("")
    }
}
