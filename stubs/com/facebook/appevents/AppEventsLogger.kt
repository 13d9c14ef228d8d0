// Stand-in for the Facebook SDK's app events logger: it writes each event or purchase it is
// handed to the Android log instead of sending it to Facebook's ad measurement servers.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    companion object {
        /**
         * Ignores the context, which the SDK uses to find the app's settings.
         */
        fun newLogger(context: Context) = AppEventsLogger()
    }

    fun logEvent(eventName: String?) = log("logEvent $eventName")

    fun logEvent(eventName: String?, valueToSum: Double) = log("logEvent $eventName value=$valueToSum")

    fun logEvent(eventName: String?, parameters: Bundle?) = log("logEvent $eventName parameters=$parameters")

    fun logEvent(eventName: String?, valueToSum: Double, parameters: Bundle?) =
        log("logEvent $eventName value=$valueToSum parameters=$parameters")

    fun logPurchase(purchaseAmount: BigDecimal?, currency: Currency, parameters: Bundle) =
        log("logPurchase $purchaseAmount $currency parameters=$parameters")

    private fun log(line: String) {
        Log.i("AppEventsLogger", line)
    }
}
