/*
 * Reports screenshots taken on Android 14 and later to Dart over the "flutter_screenshot_callback"
 * channel. Each activity attachment registers the shared ScreenCaptureCallback.instance with that
 * activity, installing a handler on it if none is set, and each detachment unregisters it. Dart's
 * "initialize" and "dispose" calls only flip the initialized flag. The handler checks that flag
 * before invoking "onScreenshotCallback", so captures made outside that window are ignored.
 */
package com.zalvilix

import android.app.Activity
import android.os.Build
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import unnamed.ScreenCaptureCallback

class ScreenshotPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private var activity: Activity? = null
    /**
     * Gate read by the capture handler; it is true only between Dart's "initialize" and "dispose"
     * calls.
     */
    private var initialized = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_screenshot_callback")
        channel.setMethodCallHandler(this)

        Log.d("ScreenshotPlugin", "Initialized Screenshot Plugin")
    }

    private fun attachScreenshotHandler(binding: ActivityPluginBinding) {
        // registerScreenCaptureCallback exists only from API 34 (UPSIDE_DOWN_CAKE), so earlier
        // versions never report screenshots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val screenCaptureCallback = ScreenCaptureCallback.instance

            // The handler is attached once per engine; later activity attachments reuse it.
            if (screenCaptureCallback.captureHandler == null) {
                // The closure refers to this plugin's initialized flag and channel, which is why
                // the handler must be cleared when this plugin leaves its engine.
                screenCaptureCallback.attachHandler {
                    if (initialized) {
                        Log.i("screenshot", "Screenshot detected on Android")
                        channel.invokeMethod("onScreenshotCallback", null)
                    }
                }
            }

            // Registered with the activity's main executor, so the handler and the channel call it
            // makes run on the main thread.
            binding.activity.registerScreenCaptureCallback(binding.activity.mainExecutor, screenCaptureCallback)
        }
    }

    private fun detachScreenshotHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Unregisters from the stored activity, so the detach callbacks must call this before
            // setting activity to null.
            activity?.unregisterScreenCaptureCallback(ScreenCaptureCallback.instance)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initialize" -> {
                initialized = true
                Log.i("screenshot", "Initialization completed in Android")
                result.success(null)
            }
            "dispose" -> {
                // Only stops forwarding; the callback stays registered with the activity until the
                // activity detaches.
                initialized = false
                Log.i("screenshot", "Screenshot callback disposed completed in Android")
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // A relaunched activity's new plugin then attaches its own handler.
        ScreenCaptureCallback.instance.captureHandler = null
    }

    override fun onDetachedFromActivity() {
        detachScreenshotHandler()
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity

        attachScreenshotHandler(binding)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity

        attachScreenshotHandler(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        detachScreenshotHandler()
        activity = null
    }
}
