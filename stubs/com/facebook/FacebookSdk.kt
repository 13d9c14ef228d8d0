// Stand-in for the Facebook SDK's settings: app events go to Facebook's ad measurement servers,
// which this project cannot reach.
package com.facebook

object FacebookSdk {
    var autoLogAppEventsEnabled = false
        private set

    fun setAutoLogAppEventsEnabled(flag: Boolean) {
        autoLogAppEventsEnabled = flag
    }
}
