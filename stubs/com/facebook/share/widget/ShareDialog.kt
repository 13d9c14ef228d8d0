// Stand-in for the Facebook SDK's share dialog, which the Facebook app shows: it writes the shared
// photos' URIs to the Android log.
package com.facebook.share.widget

import android.app.Activity
import android.util.Log
import com.facebook.share.model.SharePhotoContent

class ShareDialog(activity: Activity) {
    companion object {
        /**
         * Always true here; the SDK checks for a way to show the content.
         */
        fun canShow(contentType: Class<*>) = true
    }

    fun show(content: SharePhotoContent) {
        Log.i("ShareDialog", "show ${content.photos.map { it.imageUrl }}")
    }
}
