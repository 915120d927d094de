/*
 * Fetches a URL with a shared OkHttp client and writes the response body to a file. The callback
 * runs on OkHttp's background thread and receives true on failure.
 */
package download

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads the environment document named by the key into environment.json of the bundle, where
 * the game reads it, and reports to onEnvironmentSetup whether it failed.
 */
class EnvironmentDownloader {
    fun download(environmentKey: String, bundlePath: String, onEnvironmentSetup: (Boolean) -> Unit) {
        client.newCall(Request.Builder().url(environmentKey).build()).enqueue(object : Callback {
            // On a network error, failure is reported and no file is written.
            override fun onFailure(call: Call, e: IOException) = onEnvironmentSetup(true)

            override fun onResponse(call: Call, response: Response) {
                val saved = response.use {
                    // A non-2xx status or a failed write counts as failure; use closes the
                    // response in either case.
                    it.isSuccessful && runCatching { File(bundlePath, FILE_NAME).writeText(it.body!!.string()) }.isSuccess
                }
                onEnvironmentSetup(!saved)
            }
        })
    }

    private companion object {
        const val FILE_NAME = "environment.json"
        val client = OkHttpClient()
    }
}
