// Stand-in for Flutter's Android embedding: the activity that hosts a Flutter engine and joins
// the engine's plugins to itself.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each onCreate builds a fresh engine that runs no Dart code; Flutter's activity starts
        // the Dart app in its engine.
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.attachToActivity(this)
    }

    /** Registers the generated plugins; this project has none. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    override fun onDestroy() {
        flutterEngine.plugins.detachFromActivity(isChangingConfigurations)
        flutterEngine.plugins.removeAll()
        super.onDestroy()
    }
}
