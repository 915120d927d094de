// Stand-in for the Facebook SDK's core (obfuscated names): the SDK's state, its callback manager
// and the result callback of its dialogs. The SDK initializes itself when the app starts, so it
// counts as initialized; the stand-in's dialogs answer at once, so no activity result is pending.
package V1

import android.content.Intent
import com.facebook.FacebookException

/** The callback manager. */
interface h_2 {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /** Its factory. */
    object a_2 {
        @JvmStatic
        fun a(): h_2 = object : h_2 {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

/** The result callback: success, cancel or error. */
interface i_2<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun a(error: FacebookException)
}

/** The SDK's state. */
object u_2 {
    /** Whether the SDK is initialized. */
    @JvmStatic
    fun F(): Boolean = true
}
