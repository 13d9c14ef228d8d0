// Stand-in for the Flutter engine: it holds the plugins and the messenger that the Dart side
// calls them through.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    /**
     * A plain in-process messenger in place of the engine's Dart executor.
     */
    val dartExecutor = BinaryMessenger()
    val plugins = PluginRegistry(context.applicationContext, dartExecutor)
}
