/*
 * Bridges the "flutter_facebook" method channel to the Facebook SDK. onMethodCall routes each call
 * by name to a handler that either logs app events and purchases through one AppEventsLogger, or
 * shares an image file to Facebook or to an Instagram story. Engine attachment must come first,
 * because it sets the lateinit channel, context and logger that every handler uses. The activity
 * is tracked separately through the ActivityAware callbacks, and only the two share handlers need
 * it. Event parameters from Dart pass through createBundleFromMap to become Bundles.
 */
package com.zalvilix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.math.BigDecimal
import java.util.Currency

class FacebookPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private lateinit var appEventsLogger: AppEventsLogger
    /**
     * Null whenever no activity is attached, including the gap during a configuration change;
     * share calls made then report failure instead of showing UI.
     */
    private var activity: Activity? = null

    /**
     * Chosen once per instance from the build flavor name; here it is only written to the startup
     * log line.
     */
    private val appId: String =
        if (BuildConfig.FLAVOR.contains("extreme")) "YOUR_FACEBOOK_APP_ID_EXTREME" else "YOUR_FACEBOOK_APP_ID"

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_facebook")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext

        appEventsLogger = AppEventsLogger.newLogger(flutterPluginBinding.applicationContext)
        // Turns on the SDK's automatic app event logging alongside the explicit events sent
        // through appEventsLogger.
        FacebookSdk.setAutoLogAppEventsEnabled(true)

        Log.d("FacebookPlugin", "Initialized Facebook Plugin for app $appId")
    }

    /**
     * Converts a Dart map, as decoded by the channel codec, into a Bundle key by key, recursing
     * into nested maps; null input yields null. For example {"level": 3, "meta": {"won": true}}
     * becomes a Bundle with int "level" and a nested Bundle "meta" holding boolean "won". Any
     * other value type, such as a list, throws IllegalArgumentException, which propagates out of
     * the calling handler.
     */
    private fun createBundleFromMap(parameterMap: Map<String, Any>?): Bundle? {
        if (parameterMap == null) {
            return null
        }

        val bundle = Bundle()
        parameterMap.forEach {
            when (val value = it.value) {
                is String -> {
                    bundle.putString(it.key, value)
                }
                is Int -> {
                    // Dart ints arrive as Int when they fit in 32 bits and as Long otherwise, so
                    // both cases are kept with their own put call.
                    bundle.putInt(it.key, value)
                }
                is Long -> {
                    bundle.putLong(it.key, value)
                }
                is Double -> {
                    bundle.putDouble(it.key, value)
                }
                is Boolean -> {
                    bundle.putBoolean(it.key, value)
                }
                is Map<*, *> -> {
                    // The nested map's keys are taken as strings without a check, and each level
                    // becomes its own Bundle under the parent key.
                    val subBundle = createBundleFromMap(value as Map<String, Any>)
                    bundle.putBundle(it.key, subBundle)
                }
                else -> {
                    throw IllegalArgumentException("Unsupported value type: ${value::class}")
                }
            }
        }
        return bundle
    }

    private fun handleLogEvent(callData: MethodCall, result: Result) {
        val name = callData.argument<Any>("name") as? String
        val parameters = callData.argument<Any>("parameters") as? Map<String, Any>
        // Only a Dart double passes this cast; an integer value comes through as null, so the
        // event is then logged without a value to sum.
        val value = callData.argument<Any>("_valueToSum") as? Double

        // Picks the logEvent overload that matches which optional inputs are present: value and
        // parameters, value only, parameters only, or just the name.
        if (value != null && parameters != null) {
            val bundle = createBundleFromMap(parameters)
            appEventsLogger.logEvent(name, value, bundle)
        } else if (value != null) {
            appEventsLogger.logEvent(name, value)
        } else if (parameters != null) {
            val bundle = createBundleFromMap(parameters)
            appEventsLogger.logEvent(name, bundle)
        } else {
            appEventsLogger.logEvent(name)
        }

        result.success(null)
    }

    private fun handlePurchased(callData: MethodCall, result: Result) {
        // Going through toString makes 9.99 become BigDecimal "9.99" exactly rather than the
        // binary expansion of the double; a missing or non-double amount stays null.
        val amount = (callData.argument<Any>("amount") as? Double)?.let { BigDecimal(it.toString()) }
        // Currency.getInstance expects an ISO 4217 code such as "USD" and throws for an unknown
        // code.
        val currency = Currency.getInstance(callData.argument<Any>("currency") as? String)
        val parameters = callData.argument<Any>("parameters") as? Map<String, Any>

        // Missing parameters become an empty Bundle rather than null.
        appEventsLogger.logPurchase(amount, currency, createBundleFromMap(parameters) ?: Bundle())
        result.success(null)
    }

    private fun handleShareFacebookPost(callData: MethodCall, result: Result) {
        val filePath = callData.argument<String>("file")
        val newFile = File(filePath)
        // FileProvider needs a provider declared with authority "<package>.provider" whose paths
        // cover this file; otherwise getUriForFile throws IllegalArgumentException.
        val contentUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", newFile)

        val photo = SharePhoto.Builder()
                .setImageUrl(contentUri)
                .build()

        val content = SharePhotoContent.Builder()
                .addPhoto(photo)
                .build()

        if (activity != null) {
            val shareDialog = ShareDialog(activity!!)

            // "success" is returned as soon as the dialog is shown, not when the user finishes
            // posting.
            if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                shareDialog.show(content)
                result.success("success")
            } else {
                result.error("error", "Cannot show Facebook share dialog", null)
            }
        } else {
            result.error("error", "No activity attached", null)
        }
    }

    private fun handleShareInstagramStory(callData: MethodCall, result: Result) {
        val filePath = callData.argument<Any>("file") as? String
        val newFile = File(filePath)
        val contentUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", newFile)

        // Read permission on the URI lets the receiving app open the image, which is typed as
        // JPEG.
        val intent = Intent("com.instagram.share.ADD_TO_STORY")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intent.setDataAndType(contentUri, "image/jpeg")

        // Unlike the Facebook share, every outcome here completes through success, so a missing
        // activity or no matching app is signalled only by the string "error".
        activity?.let { currentActivity ->
            currentActivity.packageManager.resolveActivity(intent, 0)?.let {
                currentActivity.startActivityForResult(intent, 0)
                result.success("success")
            } ?: run {
                result.success("error")
            }
        } ?: result.success("error")
    }

    /**
     * Dispatches by method name; names not listed get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "shareFacebookPost" -> {
                handleShareFacebookPost(call, result)
            }
            "shareInstagramStory" -> {
                handleShareInstagramStory(call, result)
            }
            "logPurchase" -> {
                handlePurchased(call, result)
            }
            "logEvent" -> {
                handleLogEvent(call, result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * The detach callbacks clear the activity and the attach callbacks restore it, so activity is
     * non-null only while the plugin is bound to one.
     */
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
