// Stand-in for AndroidX WorkManager: keeps the enqueued one-time requests and runs each worker on
// the main looper once its initial delay has passed on that looper's clock; work cancelled by tag
// before then never runs.
package androidx.work

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

class WorkManager private constructor(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    private val pending = mutableListOf<OneTimeWorkRequest>()

    fun enqueue(request: OneTimeWorkRequest) {
        pending.add(request)
        handler.postAtTime({
            pending.remove(request)
            request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters(request.inputData)).doWork()
        }, request, SystemClock.uptimeMillis() + request.initialDelayMillis)
    }

    fun cancelAllWorkByTag(tag: String) {
        pending.filter { tag in it.tags }.forEach {
            handler.removeCallbacksAndMessages(it)
            pending.remove(it)
        }
    }

    companion object {
        private var instance: WorkManager? = null

        @JvmStatic
        fun getInstance(context: Context): WorkManager = context.applicationContext.let { app ->
            instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}

class OneTimeWorkRequest(
    val workerClass: Class<out Worker>,
    val initialDelayMillis: Long,
    val tags: Set<String>,
    val inputData: Data
) {
    class Builder(private val workerClass: Class<out Worker>) {
        private var delayMillis = 0L
        private val tags = mutableSetOf<String>()
        private var inputData = Data.Builder().build()

        fun setInitialDelay(duration: Long, timeUnit: TimeUnit) = apply { delayMillis = timeUnit.toMillis(duration) }

        fun addTag(tag: String) = apply { tags.add(tag) }

        fun setInputData(data: Data) = apply { inputData = data }

        fun build() = OneTimeWorkRequest(workerClass, delayMillis, tags.toSet(), inputData)
    }
}

inline fun <reified W : Worker> OneTimeWorkRequestBuilder() = OneTimeWorkRequest.Builder(W::class.java)

class Data private constructor(private val values: Map<String, String?>) {

    fun getString(key: String): String? = values[key]

    class Builder {
        private val values = mutableMapOf<String, String?>()

        fun putString(key: String, value: String?) = apply { values[key] = value }

        fun build() = Data(values.toMap())
    }
}

class WorkerParameters(val inputData: Data)

abstract class Worker(context: Context, workerParams: WorkerParameters) {

    val applicationContext: Context = context.applicationContext
    val inputData: Data = workerParams.inputData

    abstract fun doWork(): Result

    class Result private constructor() {
        companion object {
            @JvmStatic
            fun success() = Result()
        }
    }
}
