/*
 * Picks one child view for a VAST resource at construction and stretches it to fill the layout.
 * Static images go to an image view, and anything else goes to a web view loaded with HTML built
 * from the resource. Touches from either child reach clickListener, with image touches giving a
 * null URL. Image errors and the web view's load timeout are sent as message strings to every
 * callback in listeners.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout
import app.vast.AdWebView
import app.vast.ClickableImageView

/**
 * Base class for views showing a VAST resource (static image, iframe or HTML).
 */
abstract class VastView(
    context: Context,
    val vastResource: VastResource,
    val clickListener: (clickUrl: String?, position: Point) -> Unit
) :

    RelativeLayout(context) {

    val listeners = ArrayList<(String) -> Unit>()

    init {
        // Only a static resource with the IMAGE subtype gets the image view, while static
        // JavaScript, HTML and iframe resources all render in the web view.
        val view: View = if (vastResource.type == VastResource.ResourceType.STATIC_RESOURCE &&
            vastResource.staticResourceType == VastResource.StaticResourceType.IMAGE
        ) {
            ClickableImageView(context, vastResource.resource).apply {
                setImageOnTouchListener { position -> clickListener(null, position) }
                setErrorListener { message -> listeners.forEach { it(message) } }
            }
        } else {
            AdWebView(context).apply {
                setWebViewOnTouchListener { clickUrl, position -> clickListener(clickUrl, position) }
                loadHtmlData(htmlResource)
                setOnLoadTimeoutListener {
                    // Each registered listener gets the same formatted timeout message, in the
                    // order the listeners were added.
                    listeners.forEach { listener ->
                        listener(ErrorMessage.VAST_RESOURCE_LOADING_TIMED_OUT.format(10000L))
                    }
                }
            }
        }
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(view)
    }

    /**
     * This getter has no backing field, so the init block can read it even though it is declared
     * later. A static resource that is not JavaScript maps to null, which the elvis turns into an
     * empty page.
     */
    private val htmlResource: String
        get() = when (vastResource.type) {
            VastResource.ResourceType.HTML_RESOURCE -> vastResource.resource

            VastResource.ResourceType.STATIC_RESOURCE -> {
                if (vastResource.staticResourceType == VastResource.StaticResourceType.JAVASCRIPT) {
                    "<script src=\"${vastResource.resource}\"></script>"
                } else {
                    null
                }
            }

            // The first line of this string has no indent, so trimIndent leaves the embedded line
            // breaks and spaces in place.
            VastResource.ResourceType.IFRAME_RESOURCE ->
                ("<iframe frameborder=\"0\" scrolling=\"no\" \n" +
                        "                    marginheight=\"0\" marginwidth=\"0\" style=\"border: 0px; margin: 0px;\" \n" +
                        "                    width=\"${vastResource.width}\" height=\"${vastResource.height}\" " +
                        "src=\"${vastResource.resource}\"></iframe>").trimIndent()
        } ?: ""
}
