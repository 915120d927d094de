// Stand-in for the Facebook SDK's share dialog: opens the web share page for the content's link.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {

    enum class Mode { AUTOMATIC }

    /**
     * Mode is ignored: the web page always opens.
     */
    fun show(content: ShareLinkContent, mode: Mode) {
        val page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
            .appendQueryParameter("u", content.contentUrl.toString()).build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, page))
    }
}
