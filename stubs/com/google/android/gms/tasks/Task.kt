// Stand-in for Play services' Task: a finished result; its listeners run on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T>(val isSuccessful: Boolean, val result: T?) {

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply {
        @Suppress("UNCHECKED_CAST")
        if (isSuccessful) post { listener.onSuccess(result as T) }
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply {
        // Always a fresh generic exception; Play services pass the task's own exception.
        if (!isSuccessful) post { listener.onFailure(Exception("Task failed")) }
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply {
        post { listener.onComplete(this) }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
