// Stand-in for Flutter's plugin interface and the engine's plugin registry.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

class PluginRegistry(context: Context, messenger: BinaryMessenger) {
    private val binding = FlutterPlugin.FlutterPluginBinding(context, messenger)
    private val plugins = ArrayList<FlutterPlugin>()
    private val activityAware get() = plugins.filterIsInstance<ActivityAware>()

    fun add(plugin: FlutterPlugin) {
        // Flutter's registry skips a plugin class already added and joins a late plugin to an
        // attached activity at once; this one does neither.
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
    }

    fun attachToActivity(activity: Activity) =
        activityAware.forEach { it.onAttachedToActivity(ActivityPluginBinding(activity)) }

    fun detachFromActivity(changingConfigurations: Boolean) = activityAware.forEach {
        if (changingConfigurations) it.onDetachedFromActivityForConfigChanges() else it.onDetachedFromActivity()
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
