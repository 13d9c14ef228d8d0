/*
 * Runs the README's walk-through as one test that prints each channel call with its reply, then
 * what the Dart side received and every started activity. Both share targets are installed and
 * three tagged notifications posted first, so the shares find their apps; nothing is asserted, and
 * the printed output is the result.
 */
package com.zalvilix

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The README's start: MainActivity under Robolectric, with the Dart side calling each channel. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // Sends Robolectric's log, including the stubs' lines for events and shares, to standard
        // output.
        ShadowLog.stream = System.out
        Dart.install("com.instagram.android", "com.instagram.share.ADD_TO_STORY")
        Dart.install("com.whatsapp", Intent.ACTION_SEND)
        Dart.soundsLast500ms()
        val dart = Dart()
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(-1, -40)) }.path
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // remove("chat") below leaves only news.
        for (tag in listOf("chat_1", "chat_2", "news")) notifications.notify(tag, 1, Notification.Builder(app, "c").build())

        fun call(channel: String, method: String, arguments: Any? = null) =
            println("$channel $method $arguments -> ${dart.call(channel, method, arguments)}")
        // Takes the overload with value and parameters; the nested map becomes a nested Bundle.
        call("flutter_facebook", "logEvent", hashMapOf("name" to "level_up", "_valueToSum" to 2.5, "parameters" to hashMapOf("level" to 3, "bonus" to hashMapOf("gems" to 10L))))
        call("flutter_facebook", "logPurchase", hashMapOf("amount" to 9.99, "currency" to "EUR"))
        call("flutter_facebook", "shareFacebookPost", hashMapOf("file" to photo))
        call("flutter_facebook", "shareInstagramStory", hashMapOf("file" to photo))
        call("flutter_notification", "remove", hashMapOf("tag" to "chat"))
        println("notifications left: ${notifications.activeNotifications.map { it.tag }}")
        call("flutter_screenshot_callback", "initialize")
        // Reported, since initialize came first; the capture after dispose is not.
        dart.captureScreen()
        call("flutter_screenshot_callback", "dispose")
        dart.captureScreen()
        println("Dart received: ${dart.received}")
        call("flutter_sound", "playSingleSound", hashMapOf("path" to "sounds/tap.wav"))
        call("flutter_share", "shareFile", hashMapOf("file" to photo))
        call("flutter_whatsapp", "shareWhatsApp", hashMapOf("file" to photo))
        // Pops started activities, latest first, until nextStartedActivity returns null and the
        // sequence ends.
        generateSequence { shadowOf(dart.activity.get()).nextStartedActivity }.forEach { println("started: $it ${it.extras}") }
    }
}
