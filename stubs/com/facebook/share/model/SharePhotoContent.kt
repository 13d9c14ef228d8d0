// Stand-in for the Facebook SDK's share content: the photos handed to the share dialog.
package com.facebook.share.model

import android.net.Uri

class SharePhoto(val imageUrl: Uri?) {
    class Builder {
        private var imageUrl: Uri? = null

        fun setImageUrl(imageUrl: Uri?) = apply { this.imageUrl = imageUrl }

        fun build() = SharePhoto(imageUrl)
    }
}

class SharePhotoContent(val photos: List<SharePhoto>) {
    class Builder {
        private val photos = ArrayList<SharePhoto>()

        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }

        fun build() = SharePhotoContent(photos)
    }
}
