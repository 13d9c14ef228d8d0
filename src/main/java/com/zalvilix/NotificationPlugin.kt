/*
 * Lets Dart cancel posted notifications by tag prefix over the "flutter_notification" channel.
 * Only the "remove" method is handled, using the application context captured at engine
 * attachment. The activity callbacks do nothing.
 */
package com.zalvilix

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NotificationPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel : MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_notification")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "remove") {
            // Arguments must arrive as a map of strings, and its "tag" entry is the prefix to
            // match.
            val arguments = call.arguments as HashMap<String, String>

            val removeTag = arguments["tag"]

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // activeNotifications needs API 23 (M); below that, or with no tag, nothing is
            // cancelled, yet the call still replies "ok".
            if (removeTag != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (sbn in manager.activeNotifications) {
                    // Notifications posted without a tag are skipped
                    if (sbn.tag?.startsWith(removeTag) == true) {
                        // Matching is a case-sensitive prefix test, and cancelling uses both tag
                        // and id, so prefix "chat_" removes "chat_12" and "chat_7" but leaves
                        // "news_1".
                        manager.cancel(sbn.tag, sbn.id)
                    }
                }
            }

            result.success("ok")
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * No activity is needed here, so these callbacks are left empty.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }
}
