/*
 * Drives MainActivity's channels under Robolectric through the Dart helper, which turns each reply
 * into a string, and checks the log, the started activities, the notification manager and what
 * reached the Dart side. Every test builds a fresh Dart, and so a fresh activity and plugins, in
 * start(), after the static state is reset.
 */
package com.zalvilix

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import unnamed.ScreenCaptureCallback
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChannelPluginsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lies under cacheDir, which the expected URI below shows under its cache root; a photo under
     * filesDir fails instead.
     */
    private val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1)) }.path
    private val uri = "content://com.zalvilix.provider/cache/photo.jpg"
    private lateinit var dart: Dart

    @Before
    fun start() {
        // Both outlive one test's app: FileProvider's paths per authority and the capture handler.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        ScreenCaptureCallback.instance.captureHandler = null
        // Resets the counter and makes each sound last 500 ms before Dart() builds the activity.
        Dart.soundsLast500ms()
        dart = Dart()
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun started() = shadowOf(dart.activity.get()).nextStartedActivity

    private val shares = mapOf("shareFacebookPost" to "flutter_facebook", "shareInstagramStory" to "flutter_facebook",
        "shareFile" to "flutter_share", "shareWhatsApp" to "flutter_whatsapp")

    private fun share(method: String, file: String) = dart.call(shares.getValue(method), method, hashMapOf("file" to file))

    @Test
    fun startJoinsAllSixPluginsAndUnknownMethodsAreNotImplemented() {
        // MainActivity logs the app ID at startup; flavors whose name contains "extreme" get the
        // "_EXTREME" suffix.
        val appId = "YOUR_FACEBOOK_APP_ID" + if (BuildConfig.FLAVOR.contains("extreme")) "_EXTREME" else ""
        assertEquals(listOf("Initialized Facebook Plugin for app $appId"), logged("FacebookPlugin"))
        assertEquals(null, dart.call("flutter_facebook", "logEvent", hashMapOf("name" to "open")))
        assertEquals("ok", dart.call("flutter_notification", "remove", hashMapOf<String, String>()))
        assertEquals(null, dart.call("flutter_screenshot_callback", "initialize"))
        assertEquals("error INVALID_ARGUMENT", dart.call("flutter_sound", "playSingleSound", hashMapOf<String, Any>()))
        assertEquals("success", share("shareFile", photo))
        assertEquals("error", share("shareWhatsApp", photo))
        for (channel in listOf("flutter_facebook", "flutter_screenshot_callback", "flutter_sound", "flutter_share", "flutter_whatsapp")) {
            assertEquals("notImplemented", dart.call(channel, "unknown"))
        }
    }

    @Test
    fun logEventChoosesTheOverloadByValueAndParameters() {
        // Each case picks an overload by the keys present: b logs the value only, c the parameters
        // only, e both; d's Int 2 is not taken as a value, so only its empty parameters are
        // logged.
        for (arguments in listOf(
            hashMapOf("name" to "a"),
            hashMapOf("name" to "b", "_valueToSum" to 1.5),
            hashMapOf("name" to "c", "parameters" to hashMapOf("k" to "v", "n" to hashMapOf("m" to 1L))),
            hashMapOf("name" to "d", "_valueToSum" to 2, "parameters" to hashMapOf<String, Any>()),
            hashMapOf("name" to "e", "_valueToSum" to 2.0, "parameters" to hashMapOf("t" to true)),
        )) dart.call("flutter_facebook", "logEvent", arguments)
        assertEquals(listOf(
            "logEvent a",
            "logEvent b value=1.5",
            "logEvent c parameters=Bundle[{k=v, n=Bundle[{m=1}]}]",
            "logEvent d parameters=Bundle[{}]",
            "logEvent e value=2.0 parameters=Bundle[{t=true}]",
        ), logged("AppEventsLogger"))
        // A list is not taken as a parameter value; the exception comes back through the messenger
        // as code "error".
        val list = hashMapOf("name" to "f", "parameters" to hashMapOf("l" to listOf(1)))
        assertEquals("error error", dart.call("flutter_facebook", "logEvent", list))
    }

    @Test
    fun logPurchaseKeepsTheDecimalAndRejectsUnknownCurrencies() {
        // 9.99 must be logged as 9.99; a BigDecimal made straight from the double would print its
        // long binary expansion.
        assertEquals(null, dart.call("flutter_facebook", "logPurchase", hashMapOf("amount" to 9.99, "currency" to "USD")))
        assertEquals(listOf("logPurchase 9.99 USD parameters=Bundle[{}]"), logged("AppEventsLogger"))
        assertEquals("error error", dart.call("flutter_facebook", "logPurchase", hashMapOf("amount" to 1.0, "currency" to "XYZ")))
    }

    @Test
    fun sharingHandsOnThePhotosContentUri() {
        Dart.install("com.instagram.android", "com.instagram.share.ADD_TO_STORY")
        Dart.install("com.whatsapp", Intent.ACTION_SEND)
        // In key order, the Facebook post goes to the ShareDialog log and the other three start
        // activities: the story share, the chooser, then the package-targeted send.
        for (method in shares.keys) assertEquals("success", share(method, photo))
        assertEquals(listOf("show [$uri]"), logged("ShareDialog"))
        val whatsApp = started() // the latest first
        // The second popped is the chooser, which wraps the send intent as EXTRA_INTENT.
        val chooser = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The third is the story intent, which carries the URI as its data.
        assertEquals(Uri.parse(uri), started().data)
        assertEquals("com.whatsapp", whatsApp.`package`)
        for (send in listOf(chooser, whatsApp)) {
            assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    @Test
    fun sharingFailsOutsideTheProviderPathsOrWithoutTheApp() {
        // filesDir lies outside the provider's paths, so getUriForFile throws and every method
        // answers code "error".
        for (method in shares.keys) assertEquals("error error", share(method, File(app.filesDir, "photo.jpg").path))
        assertEquals("error", share("shareInstagramStory", photo))
        assertEquals("error", share("shareWhatsApp", photo))
        assertNull(started())
    }

    @Test
    fun removeCancelsTheNotificationsWhoseTagStartsWithThePrefix() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        for (tag in listOf("chat_1", "chat_2", "news", null)) manager.notify(tag, 7, Notification.Builder(app, "c").build())
        assertEquals("ok", dart.call("flutter_notification", "remove", hashMapOf("tag" to "chat")))
        // remove("chat") cancels chat_1 and chat_2 only; sorting on it == null puts false first,
        // so "news" precedes the untagged one whatever order the manager returns.
        assertEquals(listOf("news", null), manager.activeNotifications.map { it.tag }.sortedBy { it == null })
    }

    @Test
    fun screenCapturesReachDartOnlyBetweenInitializeAndDispose() {
        // A capture before initialize reaches nothing; only the one between initialize and dispose
        // is received.
        dart.captureScreen()
        dart.call("flutter_screenshot_callback", "initialize")
        dart.captureScreen()
        dart.call("flutter_screenshot_callback", "dispose")
        dart.captureScreen()
        assertEquals(listOf("flutter_screenshot_callback onScreenshotCallback"), dart.received)
        dart.call("flutter_screenshot_callback", "initialize")
        // After destroy a capture adds nothing, and a relaunched activity's own initialize must
        // get captures again through the shared callback.
        dart.activity.destroy()
        dart.captureScreen()
        assertEquals(1, dart.received.size)
        val relaunched = Dart()
        relaunched.call("flutter_screenshot_callback", "initialize")
        relaunched.captureScreen()
        assertEquals(listOf("flutter_screenshot_callback onScreenshotCallback"), relaunched.received)
    }

    @Test
    fun playSingleSoundDoesNotRestartAPlayingSound() {
        val sound = hashMapOf("path" to "sounds/tap.wav")
        assertEquals(null, dart.call("flutter_sound", "playSingleSound", sound))
        // Counts open file descriptors while the first sound plays; the second call then must not
        // open another source.
        val openFiles = File("/proc/self/fd").list()!!.size
        assertEquals(null, dart.call("flutter_sound", "playSingleSound", sound))
        assertEquals(openFiles, File("/proc/self/fd").list()!!.size)
        assertEquals(1, Dart.soundsHanded)
        // 600 ms is past the 500 ms sound, so the third call hands a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(null, dart.call("flutter_sound", "playSingleSound", sound))
        assertEquals(2, Dart.soundsHanded)
    }
}
