/*
 * Gives each photo-sharing channel one Flutter plugin base. Attaching to the engine binds the
 * channel to the subclass's onMethodCall and keeps the application context, while the
 * ActivityAware callbacks keep the current activity or null. A subclass handler builds its send
 * intent with photoSendIntent and starts it from that activity. onAttachedToEngine must run first,
 * since the channel and context are lateinit and reading them before then throws.
 */
package com.zalvilix

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File

/**
 * A channel plugin that shares a photo from the attached activity. The subclasses differ only in
 * their channel and the method they handle.
 */
abstract class PhotoSharePlugin(private val channelName: String) : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Null before the first attach and after any detach; the subclasses then answer "error" and
     * start nothing.
     */
    protected var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, channelName)
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    /**
     * A JPEG send intent for the photo at the call's "file" path, through the same FileProvider
     * authority as FacebookPlugin. The receiving app may read the content URI.
     */
    protected fun photoSendIntent(call: MethodCall): Intent {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, so a caller gets no intent.
        val contentUri = FileProvider.getUriForFile(context, "${context.packageName}.provider", File(call.argument<String>("file")))
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, contentUri)
        intent.type = "image/jpeg"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}

/**
 * Flutter plugin for the "flutter_share" channel: "shareFile" opens the system share sheet for a
 * photo.
 */
class SharePlugin : PhotoSharePlugin("flutter_share") {
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "shareFile") {
            // A null title leaves the chooser's title to the system.
            val chooser = Intent.createChooser(photoSendIntent(call), null)
            // Both outcomes go through success, as the strings "success" and "error"; "success"
            // means only that the chooser was started.
            activity?.let {
                it.startActivity(chooser)
                result.success("success")
            } ?: result.success("error")
        } else {
            result.notImplemented()
        }
    }
}
