package mapmodel

import app.transit.RouteViewData

/**
 * What the station panel shows: the station, its routes with arrivals and the subscription state.
 */
data class StationData(
    val station: StationMarker,
    val routes: List<RouteViewData> = emptyList(),
    val subscriptionState: SubscriptionState = SubscriptionState.NONE
) {
    enum class SubscriptionState { NONE, EMPTY, SUBSCRIBED }
}
