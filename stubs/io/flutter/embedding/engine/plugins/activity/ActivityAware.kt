// Stand-in for Flutter's interface of plugins that join the hosting activity.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/**
 * Holds only the activity; Flutter's binding also registers result listeners.
 */
class ActivityPluginBinding(val activity: Activity)

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}
