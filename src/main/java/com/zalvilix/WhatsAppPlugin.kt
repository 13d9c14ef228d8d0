/*
 * Points PhotoSharePlugin's photo intent at the one package, and starts it only after checking
 * that an activity there resolves it.
 */
package com.zalvilix

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter plugin for the "flutter_whatsapp" channel: "shareWhatsApp" sends a photo to WhatsApp,
 * answering "error" where WhatsApp is not installed.
 */
class WhatsAppPlugin : PhotoSharePlugin("flutter_whatsapp") {
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "shareWhatsApp") {
            val intent = photoSendIntent(call).setPackage("com.whatsapp")
            activity?.let { currentActivity ->
                currentActivity.packageManager.resolveActivity(intent, 0)?.let {
                    currentActivity.startActivity(intent)
                    result.success("success")
                } ?: result.success("error")
            } ?: result.success("error")
        } else {
            result.notImplemented()
        }
    }
}
