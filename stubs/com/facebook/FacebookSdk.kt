// Stand-in for the Facebook SDK's settings. The automatic app events (installs, launches) that the
// flag turns on go to Facebook's servers, so the stand-in sends none.
package com.facebook

object FacebookSdk {
    /**
     * Ignores the flag, which the SDK keeps as a setting.
     */
    fun setAutoLogAppEventsEnabled(flag: Boolean) {
    }
}
