/*
 * Plays bundled Flutter asset sounds on Android when Dart calls "playSingleSound" on the
 * "flutter_sound" channel. Attaching to the engine registers the handler and stores the
 * application context, which is later used to open assets. Each call resolves the asset's lookup
 * key, then reuses or creates a MediaPlayer cached by path, and prepares and starts it. Detaching
 * unregisters the handler and releases the cached players.
 */
package com.zalvilix

import android.content.Context
import android.media.MediaPlayer

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.LinkedHashMap

class SoundPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Keyed by the path Dart sent, not the lookup key; this code never removes entries, so the map
     * gains one player per distinct path.
     */
    private val mediaPlayers: LinkedHashMap<String, MediaPlayer> = linkedMapOf()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_sound")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "playSingleSound") {
            playSingleSound(call, result)
        } else {
            result.notImplemented()
        }
    }

    private fun playSingleSound(call: MethodCall, result: Result) {
        val path = call.argument<String>("path") ?: return result.error("INVALID_ARGUMENT", "Path is required", null)

        val loader = FlutterInjector.instance().flutterLoader()
        // openFd needs the asset's name inside the app's packaged assets, not the path Dart used.
        val key = loader.getLookupKeyForAsset(path)

        // One player per asset path; a sound that is still playing is not restarted
        var player = mediaPlayers[path]
        if (player == null) {
            player = MediaPlayer()
            mediaPlayers[path] = player
        } else if (player.isPlaying) {
            // A repeat request during playback counts as success, so Dart sees no error.
            result.success(null)
            return
        } else {
            // reset brings a finished or stopped player back to idle, which setDataSource
            // requires.
            player.reset()
        }

        try {
            val fd = context.assets.openFd(key)
            player.apply {
                // The player keeps its own copy of the descriptor, so ours is closed at once.
                fd.use { setDataSource(it) }
                prepare()
                start()
            }

            result.success(null)
        } catch (e: Exception) {
            // The failed player stays in the map, and the next call for the same path resets it
            // before reuse.
            result.error("MEDIA_ERROR", "Failed to play sound", e.localizedMessage)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Players are released but stay in the map.
        mediaPlayers.values.forEach { it.release() }
    }
}
