// Stand-in for the Facebook SDK's share contents: a link to share and a game request.
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?) {

    class Builder {
        private var contentUrl: Uri? = null

        fun setContentUrl(contentUrl: Uri?) = apply { this.contentUrl = contentUrl }

        fun build() = ShareLinkContent(contentUrl)
    }
}

class GameRequestContent private constructor(val recipients: List<String>?, val message: String?, val filters: Filters?) {

    /**
     * Facebook's Filters also has APP_USERS; this stub has only APP_NON_USERS.
     */
    enum class Filters { APP_NON_USERS }

    class Builder {
        private var recipients: List<String>? = null
        private var message: String? = null
        private var filters: Filters? = null

        fun setRecipients(recipients: List<String>?) = apply { this.recipients = recipients }

        fun setMessage(message: String?) = apply { this.message = message }

        fun setFilters(filters: Filters?) = apply { this.filters = filters }

        fun build() = GameRequestContent(recipients, message, filters)
    }
}
