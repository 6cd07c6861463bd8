/*
 * Turns each event into one info line under the tag Analytics.
 */
package app.analytics

import android.util.Log
import javax.inject.Inject

/**
 * The app's analytics: events are written to the log.
 */
class Analytics @Inject constructor() {

    fun logEvent(name: String, params: Map<String, String> = emptyMap()) {
        // For example, "open" with params a=1 logs "open {a=1}".
        Log.i(TAG, if (params.isEmpty()) name else "$name $params")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
