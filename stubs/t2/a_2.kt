// Stand-in for the Facebook SDK's game request dialog (obfuscated names): the request goes to the
// content's recipients under a new request id; with no recipients nobody is picked and the dialog
// is cancelled.
package t2

import V1.h_2
import V1.i_2
import android.app.Activity
import com.facebook.share.model.GameRequestContent
import java.util.UUID

class a_2(activity: Activity) {

    private var callback: i_2<d_2>? = null

    /** The request's result: its id and recipients. */
    class d_2(private val requestId: String, private val recipients: List<String>) {
        fun a(): String = requestId

        fun b(): List<String> = recipients
    }

    fun registerCallback(callbackManager: h_2, callback: i_2<d_2>) {
        this.callback = callback
    }

    /** Shows the dialog for the content. */
    fun j(content: GameRequestContent) {
        val recipients = content.recipients
        if (recipients.isNullOrEmpty()) callback?.onCancel()
        else callback?.onSuccess(d_2(UUID.randomUUID().toString(), recipients))
    }
}
