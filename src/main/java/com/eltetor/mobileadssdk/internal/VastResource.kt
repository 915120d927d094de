/*
 * Describes one VAST creative: its content string, how it is delivered, a static subtype and its
 * size. It also holds a slot for the view showing it, and MIME lists for sorting static content
 * into images or JavaScript.
 */
package com.eltetor.mobileadssdk.internal

abstract class VastResource(
    val resource: String,
    val type: ResourceType,
    val staticResourceType: StaticResourceType,
    val width: Int,
    val height: Int
) {
    enum class StaticResourceType {
        NONE, IMAGE, JAVASCRIPT
    }

    enum class ResourceType {
        HTML_RESOURCE, STATIC_RESOURCE, IFRAME_RESOURCE
    }

    var view: VastView? = null

    companion object {
        val IMAGE_MIME_TYPES = listOf("image/jpeg", "image/jpg", "image/png", "image/bmp", "image/gif", "image/webp")
        val JAVASCRIPT_MIME_TYPES = listOf("application/javascript", "application/x-javascript", "text/javascript")
    }
}
