/*
 * Hosts the Flutter UI and adds six app-specific plugins to the engine before
 * super.configureFlutterEngine runs the default registration, so their channels are set up as soon
 * as the engine is configured.
 */
package com.zalvilix

import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private val facebookPlugin = FacebookPlugin()
    private val sharePlugin = SharePlugin()
    private val notificationPlugin = NotificationPlugin()
    private val soundPlugin = SoundPlugin()
    private val screenshotPlugin = ScreenshotPlugin()
    private val whatsAppPlugin = WhatsAppPlugin()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(facebookPlugin)
        flutterEngine.plugins.add(notificationPlugin)
        flutterEngine.plugins.add(sharePlugin)
        flutterEngine.plugins.add(soundPlugin)
        flutterEngine.plugins.add(screenshotPlugin)
        flutterEngine.plugins.add(whatsAppPlugin)

        super.configureFlutterEngine(flutterEngine)
    }

    /**
     * Only forwards to the superclass, which lets FlutterActivity pass results on to plugins
     * registered for them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
