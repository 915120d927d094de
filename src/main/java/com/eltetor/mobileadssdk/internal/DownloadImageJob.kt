package com.eltetor.mobileadssdk.internal

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.vast.ClickableImageView

/**
 * Tries to download an image from [imageUrl] within [timeout] milliseconds
 * Updates [imageView] if the image is available
 * Notifies the error callback of [imageView] if the image is not available
 */
internal suspend fun downloadImage(timeout: Long, imageView: ClickableImageView, imageUrl: String) {
    // The timeout covers the whole request. A null result, whether from the timeout or from the
    // request itself, is reported as a timeout.
    val response = withTimeoutOrNull(timeout) {
        HttpClient.makeByteArrayRequest(imageUrl, 1, null)
    } ?: run {
        val errorMsg = ErrorMessage.IMAGE_DOWNLOADING_TIMED_OUT.format(timeout)
        imageView.onError(errorMsg)
        return
    }

    val bytes = response.value as ByteArray?
    
    bytes ?: run {
        val errorMsg = ErrorMessage.COULD_NOT_DOWNLOAD_IMAGE.format(response.code, response.message)
        imageView.onError(errorMsg)
        return
    }

    withContext(Dispatchers.Main) {
        // The bitmap is set on the main thread. decodeByteArray yields null for undecodable bytes.
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        imageView.setImageBitmap(bmp)
    }
}
