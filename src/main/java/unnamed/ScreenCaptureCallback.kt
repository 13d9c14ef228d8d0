/*
 * One shared instance forwards each capture to the handler attached last, or drops it while the
 * handler is null; the instance and its handler outlive any activity.
 */
package unnamed

import android.app.Activity

/**
 * The one screen-capture callback that ScreenshotPlugin registers on the activity (API 34+). Each
 * screen capture that Android reports runs the attached handler.
 */
class ScreenCaptureCallback private constructor() : Activity.ScreenCaptureCallback {
    var captureHandler: (() -> Unit)? = null

    fun attachHandler(handler: () -> Unit) {
        captureHandler = handler
    }

    override fun onScreenCaptured() {
        captureHandler?.invoke()
    }

    companion object {
        val instance = ScreenCaptureCallback()
    }
}
