// Stand-in for the Facebook SDK's game request dialog: the request goes to the content's
// recipients under a new request id; with no recipients nobody is picked and the dialog is
// cancelled.
package com.facebook.share.widget

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.model.GameRequestContent
import java.util.UUID

class GameRequestDialog(activity: Activity) {

    private var callback: FacebookCallback<Result>? = null

    /** The request's result: its id and recipients. */
    class Result(val requestId: String, val requestRecipients: List<String>)

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Result>) {
        this.callback = callback
    }

    /**
     * Answers at once without a dialog; the SDK reports only after the user acts.
     */
    fun show(content: GameRequestContent) {
        val recipients = content.recipients
        if (recipients.isNullOrEmpty()) callback?.onCancel()
        else callback?.onSuccess(Result(UUID.randomUUID().toString(), recipients))
    }
}
