/*
 * Stands in for the Dart side of MainActivity's channels. Each Dart launches a new MainActivity
 * whose messenger delivers calls synchronously, so call returns the handler's reply at once, and
 * the init block records what Android sends back. The companion sets up share targets and sound
 * length.
 */
package com.zalvilix

import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * Plays the Dart side for the start example and the tests: launches MainActivity, calls its
 * channels through the engine's messenger, and sets up the phone's side through Robolectric.
 */
class Dart {
    /**
     * setup() runs the activity through create, start and resume, so the plugins are attached to
     * it before any call.
     */
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    val messenger = activity.get().flutterEngine.dartExecutor

    /** What Android sent to the Dart side with invokeMethod. */
    val received = ArrayList<String>()

    init {
        messenger.dartSide = { channel, call -> received.add("$channel ${call.method}") }
    }

    /** The reply, or "error CODE", "notImplemented" or "no reply". */
    fun call(channel: String, method: String, arguments: Any? = null): Any? {
        // Stays "no reply" if the handler answers only later or never.
        var reply: Any? = "no reply"
        messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Only the code is kept, so "error error" means the code "error".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        return reply
    }

    /** Android reports a screen capture of the activity to its registered callbacks. */
    fun captureScreen() {
        // Reads the activity's private field behind its registered capture callbacks; when it is
        // null the capture ends without reporting anything.
        val handler = ReflectionHelpers.getField<Any?>(activity.get(), "mScreenCaptureCallbackHandler") ?: return
        ReflectionHelpers.callInstanceMethod<Any>(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured")
        // Runs what the report posted to the main looper, so received is up to date on return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /** Installs an app whose activity takes JPEG images sent with the action. */
        fun install(packageName: String, action: String) {
            val component = ComponentName(packageName, "$packageName.Share")
            val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(action, "image/jpeg"))
        }

        /** Each sound that a player is handed lasts 500 ms; counts how often one is handed. */
        var soundsHanded = 0

        fun soundsLast500ms() {
            soundsHanded = 0
            // MediaInfo(500, 0) is 500 ms long with no preparation delay; the provider runs once
            // per source set, which soundsHanded counts.
            ShadowMediaPlayer.setMediaInfoProvider {
                soundsHanded++
                ShadowMediaPlayer.MediaInfo(500, 0)
            }
        }
    }
}
